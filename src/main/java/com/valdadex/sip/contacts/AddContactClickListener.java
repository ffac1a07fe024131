package com.valdadex.sip.contacts;

import android.view.View;

/**
 * Opens the contact editor for the searched address that no contact has.
 */
final class AddContactClickListener implements View.OnClickListener {

	final ContactsList owner;

	AddContactClickListener(ContactsList owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.openContactEditor(owner.adapter.getFilterText());
	}
}
