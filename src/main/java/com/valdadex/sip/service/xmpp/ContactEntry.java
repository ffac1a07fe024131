package com.valdadex.sip.service.xmpp;

/**
 * One entry of a roster.
 */
public abstract class ContactEntry {

	public ContactEntry() {
	}

	public abstract String getName();

	public abstract String getJid();
}
