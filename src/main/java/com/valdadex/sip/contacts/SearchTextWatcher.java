/*
 * Keeps the contacts activity's search text in step with the search field on every edit and
 * reapplies the list filter at once; only onTextChanged acts.
 */
package com.valdadex.sip.contacts;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

	final ContactsActivity activity;
	
	private SearchTextWatcher(ContactsActivity activity) {
		this.activity = activity;
	}

	SearchTextWatcher(ContactsActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void afterTextChanged(Editable s) { }

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// An emptied field is stored as null, so applyFilter then receives null rather than a
		// string.
		if (s.length() == 0) {
			activity.searchText = null;
		} else {
			// toString takes a snapshot of the current text, so the stored value does not follow
			// later edits.
			activity.searchText = s.toString();
		}

		activity.contactsList.applyFilter(activity.searchText);
	}
}
