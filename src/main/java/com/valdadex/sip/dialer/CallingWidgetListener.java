/*
 * Connects the calls widget to the calling activity. Selecting a call asks the activity to toggle
 * that call's hold state, and the calls-updated event goes to the activity's static noOp method.
 */
package com.valdadex.sip.dialer;

import com.jalvatra.sip.SipCall;

final class CallingWidgetListener implements com.valdadex.sip.dialer.widget.CallsListener {
	
	final CallingActivity activity;
	
	private CallingWidgetListener(CallingActivity activity) {
		this.activity = activity;
	}

	// Package-visible constructor for the owning activity
	CallingWidgetListener(CallingActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onCallSelected(SipCall call) {
		this.activity.toggleHold(call);		
	}

	@Override
	public final void onCallsUpdated() {
		CallingActivity.noOp();
	}
}
