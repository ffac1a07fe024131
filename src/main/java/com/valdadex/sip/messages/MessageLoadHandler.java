/*
 * Starts loading the current conversation. load records the progress flag, adds a scheme to the
 * owner's current address and routes it. The matching callback asks the owner to load type 0 for
 * SIP or type 1 for XMPP with that flag; unresolved addresses are only logged.
 */
package com.valdadex.sip.messages;

import com.jalvatra.util.Log2;

final class MessageLoadHandler implements AddressHandler {
	
	private boolean showProgress;
	final MessagesActivity owner;
	
	private MessageLoadHandler(MessagesActivity activity) {
		this.owner = activity;
	}
	
	MessageLoadHandler(MessagesActivity activity, byte ignored) {
		this(activity);
	}
	
	/**
	 * Synchronized so the callbacks, which route runs before load returns, read this call's flag.
	 */
	public final synchronized void load(boolean showProgress) {
		this.showProgress = showProgress;
		
		String address = owner.addScheme(owner.currentAddress);
		AddressRouter.route(address, this);
	}

	@Override
	public final void onSipAddress(final String address) {
		// type 0: SIP message
		owner.loadMessages(0, address, showProgress);
	}

	@Override
	public final void onXmppAddress(String address) {
		// type 1: XMPP message
		owner.loadMessages(1, address, showProgress);
	}

	@Override
	public final void onUnresolved(String address) {
		Log2.logError("MessagesActivity - unresolved address: " + address);
	}
}
