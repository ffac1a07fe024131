package com.valdadex.sip.contacts;

import android.content.DialogInterface;

/**
 * Applies the filter dialog's choices: item 0 regular contacts (flag 1), item 1 XMPP (flag 2).
 */
final class FilterConfirmListener implements DialogInterface.OnClickListener {

	final ContactsActivity activity;
	private final boolean[] enabled;

	FilterConfirmListener(ContactsActivity activity, boolean[] enabled) {
		this.activity = activity;
		this.enabled = enabled;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.setFilterFlag(1, enabled[0]);
		activity.setFilterFlag(2, enabled[1]);
	}
}
