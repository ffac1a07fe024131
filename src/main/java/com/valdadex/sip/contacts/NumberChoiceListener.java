package com.valdadex.sip.contacts;

import android.content.DialogInterface;

/**
 * Returns the chosen address of the contact to the starting activity.
 */
final class NumberChoiceListener implements DialogInterface.OnClickListener {

	final ContactsActivity activity;
	private final ContactPicker picker;

	NumberChoiceListener(ContactsActivity activity, ContactPicker picker) {
		this.activity = activity;
		this.picker = picker;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.returnUri(picker.getAddresses()[which]);
	}
}
