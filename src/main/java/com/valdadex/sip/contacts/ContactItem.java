package com.valdadex.sip.contacts;

import android.content.Context;
import android.view.View;

/**
 * A row of a contact list.
 */
public abstract class ContactItem {

	public abstract ItemMenuHandler getHandler();

	/**
	 * The kinds of address the row stands for (1 numbers, 2 XMPP).
	 */
	public abstract int getKinds();

	/**
	 * True when the name or an address contains the text, whatever its case.
	 */
	public abstract boolean matches(String text);

	/**
	 * The row view class, one of the types registered with the adapter.
	 */
	public abstract Class getViewType();

	/**
	 * Shows the item in convertView, a row of its type, or in a new row when it is null.
	 */
	public abstract View getView(Context context, View convertView);

	static boolean contains(String value, String text) {
		return value != null && value.toLowerCase().contains(text.toLowerCase());
	}
}
