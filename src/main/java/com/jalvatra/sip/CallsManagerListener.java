/*
 * Callbacks for a call manager's listeners: calls that go out or come in, ring, connect or end;
 * media, video or DTMF changes; transfers; a new active call; and a conference starting or ending.
 */
package com.jalvatra.sip;

public interface CallsManagerListener {

	public void onOutgoingCall(SipCall call);

	public void onIncomingCall(SipCall call);

	public void onCallRinging(SipCall call);

	public void onCallConfirmed(SipCall call);

	public void onCallEnded(SipCall call);

	public void onMediaStateChanged(SipCall call, int mediaState);

	public void onCallDTMF(SipCall call, String digits);

	public void onCallVideoMode(SipCall call, int videoMode);

	public void onActiveCallChanged(SipCall call);

	public void onCallTransfer(SipCall call, SipUri to);

	public void onCallTransferJoin(SipCall call, SipCall target);

	public void onConferenceStart(ConferenceCall conference);

	public void onConferenceEnd(ConferenceCall conference);
}
