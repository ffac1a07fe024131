/*
 * Fills a list with one row item for each contact that has at least one address matching the
 * filter flags, in the manager's order. Each row is built through the contact cache and shares the
 * same action handler.
 */
package com.valdadex.sip.contacts;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.contacts.Contact;

import java.util.List;

final class ContactListPopulator implements ItemSource {

	private ContactCache contactCache;
	private ContactActionHandler handler;

	public ContactListPopulator(ContactActionHandler handler, ContactCache contactCache) {
		this.contactCache = contactCache;
		this.handler = handler;
	}
	
	@Override
	public final void populateContacts(List items, int filterFlags) {
		Contact[] contacts = VippieApplication.getContactsManager().getContacts();
		Contact[] filteredArray;

		// Two passes over the contacts: the first counts matches so the array can be sized
		// exactly, and the second fills it. As a result, isMatch runs twice per contact.
		int matchedCount = 0;
		for (Contact contact : contacts) {
			if (isMatch(contact, filterFlags)) {
				++matchedCount;
			}
		}
		
		int index = 0;
		filteredArray = new Contact[matchedCount]; 
		for (Contact contact : contacts) {
			if (isMatch(contact, filterFlags)) {
				filteredArray[index++] = contact;
			}
		}
		
		for (int i = 0; i < filteredArray.length; ++i) {
			items.add(contactCache.createItem(filteredArray[i], handler));
		}
	}
	
	private static boolean isMatch(Contact contact, int filter) {
		int count = ContactPicker.countAddresses(contact, filter);
		return count > 0;
	}
}
