/*
 * Links the dial pad to the contact list: every dial pad event, whatever its type, refilters the
 * list by the current number, and the ready event resets the dialer.
 */
package com.valdadex.sip.dialer;

import com.valdadex.sip.dialer.widget.DialpadListener;

final class DialerSearchListener implements DialpadListener {

	final DialerActivity activity;
	
	private DialerSearchListener(DialerActivity activity) {
		this.activity = activity;
	}

	// Package-visible constructor for the owning activity
	DialerSearchListener(DialerActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void onEvent(String number, int type) {
		this.activity.contactsAdapter.applyFilter(number);
	}

	@Override
	public final void onReady() {
		this.activity.resetDialer();
	}
}
