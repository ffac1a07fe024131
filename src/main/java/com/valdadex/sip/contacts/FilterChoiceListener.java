/*
 * Writes each ticked or cleared dialog item into the shared array at the item's index, where
 * FilterConfirmListener reads it on confirm.
 */
package com.valdadex.sip.contacts;

import android.content.DialogInterface;

/**
 * Keeps the filter dialog's choices until they are confirmed.
 */
final class FilterChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	private final boolean[] enabled;

	FilterChoiceListener(ContactsActivity activity, boolean[] enabled) {
		this.enabled = enabled;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		enabled[which] = isChecked;
	}
}
