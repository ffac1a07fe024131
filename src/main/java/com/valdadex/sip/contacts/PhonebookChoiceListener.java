package com.valdadex.sip.contacts;

import android.content.DialogInterface;

import com.valdadex.sip.service.xmpp.XmppContact;

/**
 * Adds the XMPP contact to the phonebook: item 0 as a new contact, item 1 to a picked one.
 */
final class PhonebookChoiceListener implements DialogInterface.OnClickListener {

	final ContactsActivity activity;
	private final XmppContact contact;

	PhonebookChoiceListener(ContactsActivity activity, XmppContact contact) {
		this.activity = activity;
		this.contact = contact;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.createPhonebookContact(contact);
		} else {
			activity.pickPhonebookContact(contact);
		}
	}
}
