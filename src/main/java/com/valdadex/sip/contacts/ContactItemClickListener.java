/*
 * Routes a list tap to the handler of the row at that position, taken from the adapter's currently
 * shown rows.
 */
package com.valdadex.sip.contacts;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands a tapped row to its handler.
 */
final class ContactItemClickListener implements AdapterView.OnItemClickListener {

	final ContactsList owner;

	ContactItemClickListener(ContactsList owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		ContactItem item = (ContactItem) owner.getAdapter().getItem(position);
		item.getHandler().onContactClicked(item);
	}
}
