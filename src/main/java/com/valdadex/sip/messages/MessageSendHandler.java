/*
 * Sends newly typed text to the owner's current partner. send stores the text and routes the
 * scheme-prefixed address. For SIP, the owner first creates a message record, which is sent only
 * while the SIP manager is registered. If registration is missing, a toast is posted through the
 * owner's UI handler, and in that case or when sending throws, the messages manager marks the
 * message unsent. XMPP text goes to the owner with the unprefixed current address.
 */
package com.valdadex.sip.messages;

import android.os.Message;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.jalvatra.messages.InstantMessage;
import com.jalvatra.messages.MessagesProvider;
import com.jalvatra.util.Log2;

final class MessageSendHandler implements AddressHandler {

	private String text;
	
	final MessagesActivity owner;
	
	
	private MessageSendHandler(MessagesActivity activity) {
		this.owner = activity;
	}
	
	MessageSendHandler(MessagesActivity activity, byte ignored) {
		this(activity);
	}
	
	/**
	 * Synchronized so text keeps this call's value while route runs the callback.
	 */
	public final synchronized void send(String text) {
		this.text = text;
		AddressRouter.route(owner.addScheme(owner.currentAddress), this);
	}

	@Override
	public final void onSipAddress(String address) {
		InstantMessage message = owner.createMessage(this.text);
		// A null from createMessage stops the send.
		if (message == null) {
			return;
		}
		
		if (VippieApplication.getSipManager().isRegistered()) {
			String.format("Sending message to: %s", address);
			Log2.ping();
			
			try {
				boolean isSent = owner.sendSipMessage(this.text, message.getStatusKey());

				String.format("SIP message sent: %b", isSent);
				Log2.ping();
			} catch (Exception e) {
				// A thrown send is caught and ends in the same unsent status as the unregistered
				// branch.
				Log2.logDebug("Error while sending message: " + e);
				VippieApplication.getMessagesManager().setMessageStatus(message.getStatusKey(), false);
			}
			
		} else {
			Log2.logDebug(String.format("Sending message to %s failed: not registered", address));
	    	String msgFailed = owner.getResources().getString(
    			R.string.regstate_default_error);
			
			// 4: show toast
			Message msg = owner.uiHandler.obtainMessage(4, msgFailed);
	    	owner.uiHandler.sendMessage(msg);
			
    		MessagesProvider repository = VippieApplication.getMessagesManager();
    		
    		// On failure the manager records the message as unsent.
    		repository.setMessageStatus(message.getStatusKey(), false);
		}
	}

	@Override
	public final void onXmppAddress(String address) {
		// send XMPP message
		owner.sendXmppMessage(owner.currentAddress, this.text);
	}

	@Override
	public final void onUnresolved(String address) {
		Log2.logError("MessagesActivity - unresolved address: " + address);
	}
}
