/*
 * An Android service that cannot be bound, since onBind returns null. It sets the application-wide
 * XMPP service running for as long as the service lives. On creation it builds a DbXmppStore from
 * the app database and the default shared preferences and registers it. On destruction it shuts
 * the XMPP service down before the Service superclass cleans up.
 */
package com.valdadex.sip.service.xmpp.core;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.valdadex.sip.DatabaseHelper;
import com.valdadex.sip.VippieApplication;
import com.jalvatra.util.Log2;

public class XmppService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log2.check();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    DbXmppStore store = new DbXmppStore(DatabaseHelper.getDatabase(), prefs);
    VippieApplication.getXmppService().register(store);
  }

  @Override
  public void onDestroy() {
    VippieApplication.getXmppService().shutdown();
    Log2.check();
    super.onDestroy();
  }
}
