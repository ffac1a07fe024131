package com.jalvatra.sip;

/**
 * SIP messages of a manager (the client). Received messages go to the client's status listeners.
 */
public abstract class BaseMessagesManager {

	private SipController client;

	protected BaseMessagesManager() {
	}

	/** Called once the message went out; returns whether it did. */
	public boolean sendMessage(SipMessage message, String id) {
		onMessageSent(message, id);
		return true;
	}

	protected void onMessageAdded(SipMessage message) {
		if (client instanceof BaseSipManager) {
			((BaseSipManager) client).notifyMessage(message);
		}
	}

	protected void onMessageSent(SipMessage message, String id) {
	}

	protected void onRegistered(SipController client) {
		this.client = client;
	}

	protected void onUnregistered() {
		client = null;
	}

	public final SipController getClient() {
		return client;
	}
}
