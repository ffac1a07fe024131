/*
 * Forwards SIP state changes to the contacts activity as a refresh request; release events do
 * nothing.
 */
package com.valdadex.sip.contacts;

import com.jalvatra.sip.SipStateListener;

final class ContactsSipListener implements SipStateListener {

	final ContactsActivity activity;
	
	private ContactsSipListener(ContactsActivity activity) {
		this.activity = activity;
	}

	ContactsSipListener(ContactsActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void onChanged() {
		activity.onRefreshRequested();
	}

	@Override
	public final void onReleased() { }
}
