package com.jalvatra.contacts;

import android.content.Intent;
import android.graphics.Bitmap;

import com.valdadex.sip.util.BitmapCallback;

/**
 * The phonebook contacts.
 */
public interface ContactsProvider {

	Contact[] getContacts();

	/**
	 * The contact with the number or address. When not strict, the contact is a copy of its own,
	 * which a calls log entry can be attached to, and a contact with the id -1 made up of the number
	 * stands for an unknown number; when strict, that gives null.
	 */
	Contact findContact(String number, boolean strict);

	/**
	 * The contact added last, or null.
	 */
	Contact getLastAddedContact();

	boolean deleteContact(Contact contact);

	/**
	 * The cached photo, or null; a photo not loaded yet is handed to the callback later.
	 */
	Bitmap loadPhoto(Contact contact, BitmapCallback callback);

	void addListener(ContactsChangeListener listener);

	void removeListener(ContactsChangeListener listener);

	/**
	 * The intent extra name for one of the keys "intent_insert_name", "intent_insert_im_protocol"
	 * and "intent_insert_im_handle".
	 */
	String resolveKey(String key);

	Intent getInsertContactIntent();

	Intent getPickContactIntent();

	Intent getEditContactIntent(Contact contact);
}
