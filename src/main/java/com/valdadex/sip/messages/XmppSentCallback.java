/*
 * Completes an XMPP send: when the service reports a message sent, the InstantMessage carried as
 * the XmppMessage's data is marked sent and saved through the messages manager. It relies on that
 * data being set, as XmppMessageSender does.
 */
package com.valdadex.sip.messages;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.xmpp.RegistrationCallback;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppMessage;
import com.jalvatra.messages.InstantMessage;
import com.jalvatra.util.Log2;

final class XmppSentCallback extends RegistrationCallback {

	final MessageQueue owner;
	
	private XmppSentCallback(MessageQueue owner) {
		this.owner = owner;
	}
	
	XmppSentCallback(MessageQueue owner, byte ignored) {
		this(owner);
	}
	
	@Override
	public final void onMessageSent(final XmppAccount account, final XmppMessage message) {
		InstantMessage msg = (InstantMessage) message.getData();
		
		String.format("XMPP sender - message sent: %s", msg);
		Log2.ping();
		
		msg.setSent(true);
		VippieApplication.getMessagesManager().updateMessage(msg);
	}
}
