package com.valdadex.sip.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;

/**
 * Handles taps and the long-press menu of a contact list row.
 */
public interface ItemMenuHandler {

	void onContactClicked(ContactItem item);

	void onCreateContextMenu(ContactItem item, ContextMenu menu);

	boolean onContextItemSelected(ContactItem item, int featureId, MenuItem menuItem);
}
