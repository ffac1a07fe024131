package com.valdadex.sip.dialer;

import com.valdadex.sip.dialer.widget.DialpadListener;
import com.jalvatra.sip.SipException;
import com.jalvatra.util.Log2;

final class CallingDtmfListener implements DialpadListener {

	final CallingActivity activity;
	
	private CallingDtmfListener(CallingActivity activity) {
		this.activity = activity;
	}

	// Package-visible constructor for the owning activity
	CallingDtmfListener(CallingActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void onEvent(String number, int type) {
		if (type == 0) {
			try {
				int length = number.length();
				// Sends the last entered digit as DTMF on the active call
				this.activity.getCallManager().sendDtmf(this.activity.getCallManager().getActiveCall(), number.substring(length - 1, length));
			} catch (SipException e) {
				Log2.inspect();
			}
		}
	}

	@Override
	public final void onReady() {
		//no-op
	}
}
