package com.valdadex.sip.contacts;

import android.database.ContentObserver;

/**
 * Tells the contacts manager that the phonebook changed.
 */
final class PhonebookObserver extends ContentObserver {

	final ContactsManager manager;

	PhonebookObserver(ContactsManager manager) {
		super(null);
		this.manager = manager;
	}

	@Override
	public final void onChange(boolean selfChange) {
		manager.onPhonebookChanged();
	}
}
