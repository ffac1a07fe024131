package com.jalvatra.messages;

import java.util.Vector;

/**
 * The stored messages of every type (0 SIP, 1 XMPP).
 */
public interface MessagesProvider {

	/**
	 * Saves the message; a pending one waits for its send status under getStatusKey(). The saved
	 * message has an id below 0 when the save failed.
	 */
	InstantMessage addMessage(InstantMessage message, boolean pending);

	void updateMessage(InstantMessage message);

	InstantMessage getMessage(int type, long id);

	/**
	 * Messages exchanged with the address, oldest first.
	 */
	Vector getMessages(int type, String address);

	/**
	 * Vector of MessageThread.
	 */
	Vector getThreads(int type);

	void delete(int type, long id);

	void deleteThread(int type, String address);

	/**
	 * The send status of the pending message kept under the key.
	 */
	void setMessageStatus(String key, boolean sent);

	boolean isPending(InstantMessage message);

	void addListener(MessagesUiApi listener);

	void removeListener(MessagesUiApi listener);
}
