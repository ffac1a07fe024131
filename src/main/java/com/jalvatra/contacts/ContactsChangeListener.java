package com.jalvatra.contacts;

/**
 * Listener of the contacts manager.
 */
public interface ContactsChangeListener {

	/**
	 * The phonebook changed.
	 */
	void onContactsChanged();

	/**
	 * The SIP numbers kept for the contacts changed.
	 */
	void onDataInvalidated();
}
