package com.valdadex.sip.settings;

import android.net.Uri;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.jalvatra.config.SerialChecker;

public interface AppSettings extends SerialChecker {

	boolean isXmppEnabled();

	Uri getPrimaryUri();
	
	Uri getSecondaryUri();

	SettingsManager getSettingsStore();

	XmppAccount getXmppConnection();

	void apply();
}
