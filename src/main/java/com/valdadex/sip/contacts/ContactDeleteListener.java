/*
 * Dialog click listener that deletes the chosen contact once the user confirms, and shows an error
 * toast through the handler's activity when removal fails; the button index is ignored.
 */
package com.valdadex.sip.contacts;

import android.content.DialogInterface;

import com.valdadex.sip.R;
import com.jalvatra.contacts.Contact;

final class ContactDeleteListener implements DialogInterface.OnClickListener {

	final ContactActionHandler owner;
	final Contact contact;

	ContactDeleteListener(ContactActionHandler owner, Contact contact) {
		this.owner = owner;
		this.contact = contact;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (!ContactActionHandler.removeContact(contact)) {
			owner.activity.showToast(R.string.contact_delete_error);
		}
	}	
}
