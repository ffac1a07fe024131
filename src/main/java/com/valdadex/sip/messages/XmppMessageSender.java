/*
 * Background thread that delivers one XMPP message. Built from an address and body, it adds a new
 * unsent outgoing message of type 1 through the messages manager. Built from a message with a
 * non-negative id, it fetches that stored message instead. The obtained message rides as data on
 * an XmppMessage given to the XMPP service, so a sent callback such as XmppSentCallback can mark
 * it sent; exceptions are caught and logged.
 */
package com.valdadex.sip.messages;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.xmpp.XmppMessage;
import com.jalvatra.messages.InstantMessage;
import com.jalvatra.messages.MessagesProvider;
import com.jalvatra.util.Log2;

import java.util.Calendar;

class XmppMessageSender extends Thread {
	
	final MessageQueue owner;
	
	private String address;
	
	private String body;
	
	/**
	 * Specify message ID if you want to send existing message which already
	 * exists in message repository.
	 */
	private Long messageId;
	
	
	public XmppMessageSender(MessageQueue owner, String address, String body) {
		super(XmppMessageSender.class.getSimpleName());
		this.owner = owner;
		this.address = address;
		this.body = body;
	}
	
	public XmppMessageSender(MessageQueue owner, InstantMessage message) {
		super(XmppMessageSender.class.getSimpleName());
		this.owner = owner;
		this.address = message.getAddress();
		this.body = message.getBody();
		
		long id = message.getId();
		// A negative id, such as the -1 of a fresh ChatMessage, leaves messageId null, so run adds
		// a new message from the address and body.
		if (id >= 0) {
			this.messageId = id;
		}
	}
	
	@Override
	public void run() {
		try {
			InstantMessage msg = null;
			
			if (this.messageId != null) {
				String.format("XMPP sender - getting message with id: %d", this.messageId);
				Log2.ping();
				
				// reusing existing message from the repository
				msg = VippieApplication.getMessagesManager().getMessage(
					1, this.messageId);
			
			} else {
				// reusing ONLY message body (brand new outgoing message)
				String.format("XMPP sender - adding message to repo: %s", this.body);
				Log2.ping();
				
				MessagesProvider repo = VippieApplication.getMessagesManager();
				msg = ChatMessage.createOutgoing(
						1, this.address, 
						this.body, Calendar.getInstance().getTime());
				msg.setSent(false);
				msg = repo.addMessage(msg, false);
				// A negative id after adding counts as a failed store: msg becomes null and only
				// the logging branch runs.
				if (msg.getId() < 0) {
					msg = null;
				}
			}
			
			if (msg != null) {
				String.format("XMPP sender - sending message: %s", msg);
				Log2.ping();
				
				XmppMessage xmpp = new XmppMessage(this.address, this.body);
				xmpp.setData(msg);
				
				try {
					VippieApplication.getXmppService().sendMessage(xmpp);
				} catch (Exception e) {
					Log2.probe();
				}
				
			} else {
				Log2.logDebug(String.format("XMPP sender - repo problem: %s", this.body));
			}
			
		} catch (Exception e) {
			Log2.probe();
		}
	}
}
