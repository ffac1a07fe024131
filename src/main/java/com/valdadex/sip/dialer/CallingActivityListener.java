/*
 * Relays every calls-manager event unchanged to the method of the same name on the calling
 * activity. This covers outgoing and incoming calls, ringing, confirmation, end, media and video
 * changes, DTMF digits, active call switches, transfers, and the start and end of conferences. The
 * listener keeps no state of its own, so the order of callbacks and the thread they arrive on are
 * decided by the calls manager.
 */
package com.valdadex.sip.dialer;

import com.jalvatra.sip.CallsManagerListener;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipCall;
import com.jalvatra.sip.SipUri;

final class CallingActivityListener implements CallsManagerListener {

	final BaseCallingActivity activity;
	
	CallingActivityListener(BaseCallingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onOutgoingCall(SipCall call) {
		this.activity.onOutgoingCall(call);
	}

	@Override
	public final void onIncomingCall(SipCall call) {
		this.activity.onIncomingCall(call);
	}

	@Override
	public final void onCallRinging(SipCall call) {
		this.activity.onCallRinging(call);
	}

	@Override
	public final void onCallConfirmed(SipCall call) {
		this.activity.onCallConfirmed(call);
	}

	@Override
	public final void onCallEnded(SipCall call) {
		this.activity.onCallEnded(call);
	}

	/**
	 * mediaState and the video mode below are passed as raw ints; their meaning is defined on the
	 * calls manager side.
	 */
	@Override
	public final void onMediaStateChanged(SipCall call, int mediaState) {
		this.activity.onMediaStateChanged(call, mediaState);
	}

	@Override
	public final void onCallDTMF(SipCall call, String digits) {
		this.activity.onCallDTMF(call, digits);
	}

	@Override
	public final void onCallVideoMode(SipCall call, int videoMode) {
		this.activity.onCallVideoMode(call, videoMode);
	}

	@Override
	public final void onActiveCallChanged(SipCall call) {
		this.activity.onActiveCallChanged(call);
	}

	@Override
	public final void onCallTransfer(SipCall call, SipUri to) {
		this.activity.onCallTransfer(call, to);
	}

	@Override
	public final void onCallTransferJoin(SipCall call1, SipCall call2) {
		this.activity.onCallTransferJoin(call1, call2);
	}

	@Override
	public final void onConferenceStart(ConferenceCall conference) {
		this.activity.onConferenceStart(conference);
	}

	@Override
	public final void onConferenceEnd(ConferenceCall conference) {
		this.activity.onConferenceEnd(conference);
	}
}
