/*
 * Wraps a vector of InstantMessage objects exchanged with one address, oldest first, and derives
 * the thread's address and unread flag from those messages.
 */
package com.jalvatra.messages;

import java.util.Vector;

/**
 * The messages exchanged with one address, oldest first.
 */
public final class MessageThread {

	private final Vector messages;
	private final int type;
	private Object contactRef;

	public MessageThread(Vector messages, int type) {
		this.messages = messages;
		this.type = type;
	}

	public final int getType() {
		return type;
	}

	/**
	 * The address comes from the newest message; lastElement throws NoSuchElementException when
	 * the vector is empty.
	 */
	public final String getAddress() {
		return getLastMessage().getAddress();
	}

	public final int getCount() {
		return messages.size();
	}

	public final InstantMessage getLastMessage() {
		return (InstantMessage) messages.lastElement();
	}

	/**
	 * Scans every message and stops at the first incoming one whose status is still 0 (unread).
	 */
	public final boolean isUnread() {
		for (int i = 0; i < messages.size(); i++) {
			InstantMessage message = (InstantMessage) messages.get(i);
			if (message.isIncoming() && !message.isRead()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The contact the address belongs to, when one was found for it.
	 */
	public final Object getContactRef() {
		return contactRef;
	}

	public final void setContactRef(Object contactRef) {
		this.contactRef = contactRef;
	}
}
