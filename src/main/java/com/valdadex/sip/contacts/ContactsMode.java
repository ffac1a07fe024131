package com.valdadex.sip.contacts;

import android.content.Intent;

/**
 * What a tap on a contact does: NORMAL calls it, PICK_PHONE_NUMBER returns its number to the
 * starting activity.
 */
public enum ContactsMode {
	NORMAL,
	PICK_PHONE_NUMBER;

	public static ContactsMode fromIntent(Intent intent) {
		String mode = intent.getStringExtra("EXTRA_CONTACTS_MODE");
		return mode != null ? valueOf(mode) : NORMAL;
	}

	public final void writeTo(Intent intent) {
		intent.putExtra("EXTRA_CONTACTS_MODE", name());
	}
}
