package com.jalvatra.sip;

import java.util.List;

/**
 * The calls of a SipController and the commands on them.
 */
public interface CallManager {

	public void addListener(CallsManagerListener listener);

	public void removeListener(CallsManagerListener listener);

	public List getCalls();

	public int getCallCount();

	public SipCall getCall(int index);

	public int getCallState();

	public boolean isCallActive();

	public int getActiveCallCount();

	public SipCall getActiveCall();

	public void setActiveCall(SipCall call) throws SipException;

	public void addCall(SipCall call) throws CallException;

	/** Puts the connected calls on hold before a new call. */
	public void prepare();

	public SipCall makeCall(SipUri uri, int callFlags) throws CallException;

	/** Answers the call, with video when the flag is set. */
	public void answer(SipCall call, boolean video) throws SipException;

	public void hangup(SipCall call) throws SipException;

	public void setHold(SipCall call, boolean hold) throws SipException;

	public void sendDtmf(SipCall call, String digits) throws SipException;

	public void transfer(SipCall call, SipUri to) throws CallException;

	public void transfer(SipCall call, SipCall target) throws CallException;

	public void startConference(List calls) throws SipException;

	public void endConference(ConferenceCall conference) throws SipException;

	public void conferenceAll() throws SipException;
}
