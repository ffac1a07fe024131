/*
 * Sends outgoing SIP messages through the service binder and handles incoming ones. Before
 * sending, a destination without a domain gets the account's domain added. An incoming message is
 * stored as a chat message, entered in the calls log and shown as a notification. Each path hands
 * off to the base class last.
 */
package com.valdadex.sip.sip;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.messages.ChatMessage;
import com.valdadex.sip.util.NotificationHelper;
import com.jalvatra.sip.BaseMessagesManager;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

import java.util.Date;

public final class SipMessagesManager extends BaseMessagesManager {

	protected SipMessagesManager() {}
	
	@Override
	public final boolean sendMessage(SipMessage message, String id) {
		
		boolean result;
		
		try {
			SipUri uri = message.getUri();
			
			// Domain completion: with server "host" and port 5060 the domain is "host"; with port
			// 5080 it is "host:5080".
			if (uri.lacksDomain()) {

				SipAccount profile = getClient().getAccount();

				String domain = profile.port == 5060 ? profile.server : profile.server + ":" + profile.port;
				uri = SipUri.withDomain(uri, domain);
			}

			// The base class records the message only when the binder reports success; any
			// exception, including a null binder, yields false.
			result = SipManager.getServiceBinder().sendMessage(message.getBody(), uri.getUriString(), message.getContentType(), message.getMessageId(), id);

			String debug = "SipMessagesManager message sent: " + result;
			Log2.check();

			if (result) {
				result = super.sendMessage(message, id);
			}
		} catch (Exception e) {
			Log2.inspect();
			result = false;
		}

		return result;
	}

	@Override
	protected final void onMessageAdded(SipMessage message) {
		
		// store message
		ChatMessage msg = ChatMessage.createIncoming(0, message.getUri().getUser(), message.getBody(), message.getTimestamp());
		VippieApplication.getMessagesManager().addMessage(msg, false);

		// update CallsLogs
		VippieApplication.getCallsLogManager().addEntry(message.getUri(), 0, 0,
				new Date());

		// notify
		NotificationHelper.showMessageNotification(0, VippieApplication.getAppContext(), message.getUri().getUser(),
				message.getBody());

		// The base class runs after the message has been stored, logged and notified.
		super.onMessageAdded(message);
	}
	
	@Override
	protected final void onMessageSent(SipMessage message, String id) {
		super.onMessageSent(message, id);
	}
	
	@Override
	protected final void onRegistered(SipController sipService) {
		super.onRegistered(sipService);
	}

	@Override
	protected final void onUnregistered() {
		super.onUnregistered();
	}
}
