package com.valdadex.sip.contacts;

import com.valdadex.sip.service.xmpp.XmppContact;
import com.jalvatra.contacts.Contact;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one row item per contact across reloads (phonebook contacts by id, XMPP contacts by JID);
 * a reused item shows the contact as last loaded.
 */
final class ContactCache {

	private final Map items = new HashMap();

	ContactCache() {
	}

	final synchronized ContactItem createItem(Contact contact, ContactActionHandler handler) {
		Long key = Long.valueOf(contact.getId());
		ContactEnvelope item = (ContactEnvelope) items.get(key);
		if (item == null) {
			item = ContactEnvelope.create(contact, handler);
			items.put(key, item);
		} else {
			item.setContact(contact);
		}
		return item;
	}

	final synchronized ContactItem createItem(XmppContact contact, XmppContactActionHandler handler) {
		String key = contact.getUri().getJid();
		XmppItem item = (XmppItem) items.get(key);
		if (item == null) {
			item = new XmppItem(contact, handler);
			items.put(key, item);
		} else {
			item.setContact(contact);
		}
		return item;
	}
}
