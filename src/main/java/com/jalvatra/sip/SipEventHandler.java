package com.jalvatra.sip;

/**
 * A handler that lives from onRegistered to onUnregistered of the manager; unregistering resets
 * it.
 */
public abstract class SipEventHandler {

	protected SipEventHandler() {
	}

	public void onRegistered(SipController manager) {
	}

	public void onUnregistered() {
		reset();
	}

	protected void onSubscribe(SipSubscribe subscribe) {
	}

	protected void onResult(SipResult result) {
	}

	protected void reset() {
	}

	protected void initialize() {
	}

	protected void start() {
	}
}
