/*
 * Wraps a phonebook Contact as a list row for ContactsAdapter. Its kinds and search matching come
 * from the contact's entries, and its row is a ContactRowView drawn through the same listener that
 * also handles its taps and menu. ContactCache swaps in the newest contact through setContact, so
 * a reused row shows fresh data.
 */
package com.valdadex.sip.contacts;

import android.content.Context;
import android.view.View;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactEntry;

/**
 * A row for a phonebook contact (or a made-up contact of a calls log entry).
 */
public final class ContactEnvelope extends ContactItem {

	private Contact contact;
	private final ContactItemListener listener;

	private ContactEnvelope(Contact contact, ContactItemListener listener) {
		this.contact = contact;
		this.listener = listener;
	}

	public static ContactEnvelope create(Contact contact, ContactItemListener listener) {
		return new ContactEnvelope(contact, listener);
	}

	public final Contact getContact() {
		return contact;
	}

	final void setContact(Contact contact) {
		this.contact = contact;
	}

	@Override
	public final ItemMenuHandler getHandler() {
		return listener;
	}

	@Override
	public final int getKinds() {
		// Bitwise OR of every entry kind: a number (1) plus a Jabber handle (2) gives 3, and a
		// contact without entries gives 0, which no filter flags let through.
		int kinds = 0;
		ContactEntry[] entries = contact.getEntries();
		for (int i = 0; i < entries.length; i++) {
			kinds |= entries[i].getKind();
		}
		return kinds;
	}

	@Override
	public final boolean matches(String text) {
		// The display name is checked first, then each entry value, stopping at the first hit.
		if (contains(contact.getDisplayName(), text)) {
			return true;
		}
		ContactEntry[] entries = contact.getEntries();
		for (int i = 0; i < entries.length; i++) {
			if (contains(entries[i].getValue(), text)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final Class getViewType() {
		return ContactRowView.class;
	}

	@Override
	public final View getView(Context context, View convertView) {
		// The adapter passes only views of this row's registered type here, so the cast holds for
		// a recycled view.
		ContactRowView row = convertView != null ? (ContactRowView) convertView : new ContactRowView(context);
		row.show(contact, listener);
		return row;
	}
}
