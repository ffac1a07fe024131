package com.jalvatra.messages;

/**
 * Listener of the messages manager.
 */
public interface MessagesUiApi {

	/**
	 * Messages of the type were added or deleted, or a send status was stored.
	 */
	void onMessagesChanged(int messageType);

	/**
	 * The message was added or its status changed.
	 */
	void onMessageReceived(InstantMessage message);
}
