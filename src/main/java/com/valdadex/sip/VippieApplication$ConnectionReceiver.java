/*
 * Reacts to connectivity-change broadcasts. It reads and logs the network extras, then decides
 * whether the link is up. If the broadcast carries no network info, the active network from the
 * system connectivity service is used instead. When the network is connected and the app is marked
 * running, a reconnect may be triggered and the XMPP manager is refreshed. A missing or
 * non-connected network stops the lifecycle dispatcher through onConnectionLost. Any exception is
 * logged and swallowed, so one bad broadcast cannot crash the receiver.
 */
package com.valdadex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valdadex.sip.service.xmpp.core.XmppManager;
import com.jalvatra.util.Log2;

public class VippieApplication$ConnectionReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
        final String reason = intent.getStringExtra("reason");
        final boolean isFailover = intent.getBooleanExtra("isFailover", false);
        NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
        final NetworkInfo otherNetworkInfo = (NetworkInfo)intent.getParcelableExtra("otherNetwork");
        String noConnectivityDesc = "ConnectionReceiver: noConnectivity=" + noConnectivity;
        Log2.verify();
        String reasonDesc = "ConnectionReceiver: currentNetworkInfo=" + reason;
        Log2.verify();
        String failoverDesc = "ConnectionReceiver: isFailover=" + isFailover;
        Log2.verify();
        String networkDesc = "ConnectionReceiver: currentNetworkInfo=" + networkInfo;
        Log2.verify();
        String otherNetworkDesc = "ConnectionReceiver: otherNetworkInfo=" + otherNetworkInfo;
        Log2.verify();
        try {
            if (networkInfo == null) {
                // This fallback reads the stored application context, so the application object
                // must already have been constructed.
                networkInfo = ((ConnectivityManager)VippieApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            }
            if (networkInfo != null) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    final boolean appRunning = VippieApplication.isAppRunning();
                    String desc = "Connection established appRunning: " + appRunning;
                    Log2.check();
                    if (appRunning) {
                        Log2.check();
                        // A reconnect needs a non-blank user name and password and XMPP enabled in
                        // settings. The XMPP refresh below runs whether or not the reconnect
                        // happens.
                        if (VippieApplication.isRegisterPossible() && VippieApplication.isAutoRegisterPossible()) {
                            VippieApplication.reconnectIfNeeded();
                        }
                        XmppManager.getInstance().refresh();
                    }
                } else {
                    VippieApplication.onConnectionLost();
                }
            } else {
                VippieApplication.onConnectionLost();
            }
        }
        catch (Exception ex) {
            // Catching here also covers a null intent extra or a missing system service.
            Log2.logDebug("Error while handling connectivity state change: " + ex);
        }
    }
}
