package com.jalvatra.sip;

import com.jalvatra.util.Log2;

/**
 * Message waiting indications (voicemail) of the registered account.
 */
public abstract class BaseMwiHandler {

	protected BaseMwiHandler() {
	}

	protected void onStart(SipController manager) {
	}

	protected void onStop() {
	}

	public void onMessageWaiting(String summary) {
		Log2.logDebug("MWI: " + summary);
	}
}
