package com.jalvatra.sip;

/** A request result handed to a SipEventHandler. */
public final class SipResult {

	private SipResult() {
	}
}
