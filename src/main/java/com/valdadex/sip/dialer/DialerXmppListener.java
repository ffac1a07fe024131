package com.valdadex.sip.dialer;

import com.valdadex.sip.service.xmpp.RegistrationCallback;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppError;

/**
 * A failed XMPP login refreshes the account views and shows the error dialog (message 6).
 */
final class DialerXmppListener extends RegistrationCallback {

	final DialerActivity activity;

	DialerXmppListener(DialerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoggedIn(XmppAccount account, XmppError error) {
		this.activity.handler.sendMessage(this.activity.handler.obtainMessage(6, error));
	}
}
