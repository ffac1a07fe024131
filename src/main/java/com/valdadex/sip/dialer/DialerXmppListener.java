package com.valdadex.sip.dialer;

import com.valdadex.sip.service.xmpp.RegistrationCallback;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppError;

/**
 * A connect or disconnect refreshes the account views (message 7); a failed XMPP login also
 * shows the error dialog (message 6).
 */
final class DialerXmppListener extends RegistrationCallback {

	final DialerActivity activity;

	DialerXmppListener(DialerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConnected(XmppAccount account) {
		this.activity.handler.sendEmptyMessage(7);
	}

	@Override
	public final void onDisconnected(XmppAccount account) {
		this.activity.handler.sendEmptyMessage(7);
	}

	@Override
	public final void onConnectionFailed(XmppAccount account, XmppError error) {
		this.activity.handler.sendMessage(this.activity.handler.obtainMessage(6, error));
	}
}
