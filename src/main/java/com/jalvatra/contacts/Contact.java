package com.jalvatra.contacts;

import com.jalvatra.sip.SipUri;

/**
 * A phonebook contact with its addresses, the first one being the primary. A contact made up for
 * an unknown number has the id -1.
 */
public final class Contact {

	private final long id;
	private final String key;
	private final String displayName;
	private final ContactEntry[] entries;
	private Object logEntry;

	public Contact(long id, String key, String displayName, ContactEntry[] entries) {
		this.id = id;
		this.key = key;
		this.displayName = displayName;
		this.entries = entries;
	}

	public final long getId() {
		return id;
	}

	/**
	 * The phonebook lookup key.
	 */
	public final String getKey() {
		return key;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final ContactEntry[] getEntries() {
		return entries;
	}

	public final ContactEntry getPrimaryEntry() {
		return entries.length > 0 ? entries[0] : null;
	}

	/**
	 * The first number of the contact as a SIP address, or null.
	 */
	public final SipUri getSipUri() {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].getKind() == 1) {
				return SipUri.parse(entries[i].getValue());
			}
		}
		return null;
	}

	/**
	 * The calls log entry this contact is shown for, if any.
	 */
	public final Object getLogEntry() {
		return logEntry;
	}

	public final void setLogEntry(Object logEntry) {
		this.logEntry = logEntry;
	}

	@Override
	public final String toString() {
		return String.format("%d %s", id, displayName);
	}
}
