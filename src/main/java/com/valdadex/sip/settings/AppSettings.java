package com.valdadex.sip.settings;

import android.net.Uri;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.jalvatra.config.SerialChecker;

public interface AppSettings extends SerialChecker {

	boolean isXmppEnabled();

	Uri getPrimaryUri();
	
	Uri getSecondaryUri();

	SettingsManager getSettingsStore();

	XmppAccount getXmppAccount();

	void apply();

	/**
	 * True until login or sign-up stores an account (the first-run flag).
	 */
	boolean isFirstRun();

	int getNativeCallMode();

	int getEchoCancellation();

	int getSipPresence();

	String getPresenceStatus();

	String getAccountUri();

	boolean isPresenceAllowed();

	int getMessageMode();

	int getTransportMode();

	/**
	 * The DTMF mode of calls.
	 */
	int getDtmfMode();

	Uri getRingtoneUri();

	Uri getNotificationUri();

	String getProfileId();

	String getAccountId();
}
