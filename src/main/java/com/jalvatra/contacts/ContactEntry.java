package com.jalvatra.contacts;

/**
 * One address of a contact. Kinds are bit flags: 1 a phone or SIP number, 2 an XMPP handle.
 */
public final class ContactEntry {

	private final int kind;
	private final String label;
	private final String value;

	public ContactEntry(int kind, String label, String value) {
		this.kind = kind;
		this.label = label;
		this.value = value;
	}

	public final int getKind() {
		return kind;
	}

	public final String getLabel() {
		return label;
	}

	/**
	 * The number or handle as stored.
	 */
	public final String getValue() {
		return value;
	}
}
