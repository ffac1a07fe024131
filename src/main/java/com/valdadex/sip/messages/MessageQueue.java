package com.valdadex.sip.messages;

import com.valdadex.sip.VippieApplication;

/**
 * Owner of the outgoing XMPP message senders. Its callback marks each stored message as sent
 * once the XMPP service reports it.
 */
public final class MessageQueue {

	public MessageQueue() {
		VippieApplication.getXmppService().addListener(new XmppSentCallback(this, (byte) 0));
	}
}
