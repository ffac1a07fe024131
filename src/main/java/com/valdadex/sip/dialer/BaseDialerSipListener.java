/*
 * Relays SIP connection events to the owning dialer activity. The connected, disconnected,
 * calls-updated and call-status callbacks are forwarded unchanged, and the connecting event is
 * ignored.
 */
package com.valdadex.sip.dialer;

import com.jalvatra.sip.ConnectionReason;
import com.jalvatra.sip.SipConnectionListener;

final class BaseDialerSipListener implements SipConnectionListener {

	final BaseDialerActivity activity;
	
	BaseDialerSipListener(BaseDialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onConnected(ConnectionReason reason) {
		// The connection reason is dropped, so the activity learns only that a connection now
		// exists, not why.
		this.activity.onConnected();
	}

	@Override
	public final void onConnecting() {
		//no-op
	}

	@Override
	public final void onDisconnected() {
		this.activity.onDisconnected();
	}

	@Override
	public final void onCallsUpdated() {
		this.activity.onCallsUpdated();
	}

	@Override
	public final void onCallStatusChanged(int callId, int statusCode) {
		this.activity.onCallStatusChanged(callId, statusCode);
	}
}
