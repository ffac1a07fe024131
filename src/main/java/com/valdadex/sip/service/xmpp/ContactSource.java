package com.valdadex.sip.service.xmpp;

/**
 * Where the XMPP contacts and the own JID are kept.
 */
public interface ContactSource {

	/**
	 * Drops every contact and the own JID.
	 */
	void clear();

	void replaceContacts(XmppContactList contacts);

	XmppContactList loadContacts();

	String getMyJid();

	void setMyJid(String myJid);

	/**
	 * Returns the contact as stored, with its new id.
	 */
	XmppContact insertContact(XmppContact contact);

	boolean deleteContact(XmppContact contact);

	boolean updateContact(XmppContact contact);
}
