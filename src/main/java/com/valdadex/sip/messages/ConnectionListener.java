package com.valdadex.sip.messages;

import com.valdadex.sip.service.xmpp.RegistrationCallback;
import com.valdadex.sip.service.xmpp.XmppAccount;

/**
 * Refreshes the partner's presence when the XMPP account connects or disconnects.
 */
final class ConnectionListener extends RegistrationCallback {

	final MessagesActivity owner;

	ConnectionListener(MessagesActivity activity) {
		this.owner = activity;
	}

	@Override
	public final void onConnected(XmppAccount account) {
		owner.updatePresence();
	}

	@Override
	public final void onDisconnected(XmppAccount account) {
		owner.updatePresence();
	}
}
