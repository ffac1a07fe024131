package com.valdadex.sip.contacts;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.valdadex.sip.service.xmpp.XmppUri;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactEntry;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Uri;

/**
 * Chooses among the addresses of a contact whose kind is in the given flags (1 numbers, which are
 * called and messaged over SIP, 2 XMPP handles); load() lists them for a chooser dialog.
 */
public final class ContactPicker {

	private String[] labels;
	private Uri[] addresses;

	public ContactPicker() {
	}

	public static int countAddresses(Contact contact, int kinds) {
		int count = 0;
		ContactEntry[] entries = contact.getEntries();
		for (int i = 0; i < entries.length; i++) {
			if ((entries[i].getKind() & kinds) != 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The first address of the kinds, or null.
	 */
	public static Uri findAddress(Contact contact, int kinds) {
		ContactEntry[] entries = contact.getEntries();
		for (int i = 0; i < entries.length; i++) {
			if ((entries[i].getKind() & kinds) != 0) {
				return toUri(entries[i]);
			}
		}
		return null;
	}

	public final void load(Context context, Contact contact, int kinds) {
		int count = countAddresses(contact, kinds);
		labels = new String[count];
		addresses = new Uri[count];
		ContactEntry[] entries = contact.getEntries();
		for (int i = 0, j = 0; i < entries.length; i++) {
			if ((entries[i].getKind() & kinds) != 0) {
				labels[j] = entries[i].getLabel() + ": " + entries[i].getValue();
				addresses[j++] = toUri(entries[i]);
			}
		}
	}

	public final String[] getLabels() {
		return labels;
	}

	public final Uri[] getAddresses() {
		return addresses;
	}

	static Uri toUri(ContactEntry entry) {
		if (entry.getKind() == 2) {
			return XmppUri.parse(entry.getValue());
		}
		return SipUri.parse(normalize(entry.getValue()));
	}

	/**
	 * A phone number without its separators ("+48 (12) 345-67" gives "+481234567"); any other
	 * value as it is.
	 */
	static String normalize(String value) {
		return value.matches("[+0-9 ()./-]+") ? PhoneNumberUtils.stripSeparators(value) : value;
	}
}
