package com.valdadex.sip.contacts;

import android.graphics.Bitmap;

import com.jalvatra.contacts.Contact;

/**
 * Handler of the rows of phonebook contacts; it also decides how a row looks.
 */
public interface ContactItemListener extends ItemMenuHandler {

	/**
	 * The action icon at the end of the row was tapped.
	 */
	void onActionClicked(Contact contact);

	/**
	 * The photo, or null to show the icon.
	 */
	Bitmap getPhoto(Contact contact);

	int getIconResource(Contact contact);

	boolean isActionVisible(Contact contact);

	int getActionIconResource(Contact contact);
}
