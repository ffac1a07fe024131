package com.valdadex.sip.dialer;

import com.valdadex.sip.dialer.widget.VideoEventListener;

final class DialerSearchListener implements VideoEventListener {

	final DialerActivity activity;
	
	private DialerSearchListener(DialerActivity activity) {
		this.activity = activity;
	}

	// Package-visible constructor for the owning activity
	DialerSearchListener(DialerActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void onEvent(String number, int modifier) {
		this.activity.contactsAdapter.applyFilter(number);
	}

	@Override
	public final void onReady() {
		this.activity.resetDialer();
	}
}
