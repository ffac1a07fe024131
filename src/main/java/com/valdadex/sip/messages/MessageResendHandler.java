/*
 * Resends a stored message to the owner's current partner. resendMessage keeps the message and
 * routes the scheme-prefixed current address. The SIP path sends the body only while the SIP
 * manager is registered and shows a toast otherwise; on success it marks the message sent, dates
 * it to now, stores it and asks the owner to reload. The XMPP path hands the whole message to the
 * owner.
 */
package com.valdadex.sip.messages;

import android.widget.Toast;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.jalvatra.messages.InstantMessage;
import com.jalvatra.util.Log2;

import java.util.Calendar;

final class MessageResendHandler implements AddressHandler {
	
	private InstantMessage message;
	
	final MessagesActivity owner;
	
	
	private MessageResendHandler(MessagesActivity activity) {
		this.owner = activity;
	}
	
	MessageResendHandler(MessagesActivity activity, byte ignored) {
		this(activity);
	}
	
	/**
	 * Synchronized so the message field keeps this call's value while route runs the callback.
	 */
	public final synchronized void resendMessage(InstantMessage message) {
		this.message = message;
		
		AddressRouter.route(owner.addScheme(owner.currentAddress), this); 
	}

	@Override
	public final void onSipAddress(String address) {
		String text = this.message.getBody();
		String statusKey = this.message.getStatusKey();
		
		boolean isSent = false;
		
		if (VippieApplication.getSipManager().isRegistered()) {
			isSent = owner.sendSipMessage(text, statusKey);
			String.format("SIP message resent: %b", isSent);
			Log2.ping();
		} else {
			// Failed - not registered
			String msgFailed = owner.getResources().getString(
    			R.string.regstate_default_error);
			Toast.makeText(owner, msgFailed, Toast.LENGTH_LONG).show();
		}
		
		if (isSent) {
			this.message.setSent(true);
			this.message.setDate(Calendar.getInstance().getTime());
			owner.messageStore.updateMessage(message);
					
			owner.requestReload();
		}
	}

	@Override
	public final void onXmppAddress(String address) {
		owner.sendXmppMessage(this.message);
	}

	@Override
	public final void onUnresolved(String address) {
		Log2.logError("MessagesActivity - unresolved address: " + address);
	}
}
