/*
 * When bit 2 of filterFlags is set, appends one list item per roster contact, each built through
 * the shared contact cache with this handler. When the bit is clear, the list is left unchanged.
 */
package com.valdadex.sip.contacts;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.xmpp.XmppContact;

import java.util.List;

/**
 * Adds the XMPP roster contacts when the XMPP flag (2) is on.
 */
final class XmppContactListPopulator implements ItemSource {

	private final XmppContactActionHandler handler;
	private final ContactCache contactCache;

	XmppContactListPopulator(XmppContactActionHandler handler, ContactCache contactCache) {
		this.handler = handler;
		this.contactCache = contactCache;
	}

	@Override
	public final void populateContacts(List items, int filterFlags) {
		// For example, flags 3 (binary 11) add the roster contacts and flags 1 add none.
		if ((filterFlags & 2) != 0) {
			XmppContact[] contacts = VippieApplication.getXmppService().getContactRepository().getContacts();
			for (int i = 0; i < contacts.length; i++) {
				items.add(contactCache.createItem(contacts[i], handler));
			}
		}
	}
}
