package com.jalvatra.sip;

/** A subscription event handed to a SipEventHandler. */
public final class SipSubscribe {

	private SipSubscribe() {
	}
}
