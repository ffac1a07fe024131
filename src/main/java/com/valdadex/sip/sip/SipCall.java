/*
 * Implements BaseCall on top of the SIP service binder. Each call operation sends the service's
 * call id to the binder and wraps any failure in a SipException. The id stays -1 until create gets
 * one from makeCall or setCallId assigns it. CallstateReceiver feeds raw service states into
 * setCallState, which records them for answer and disconnect and translates them into BaseCall's
 * states; reaching generic state 5 writes a calls-log entry.
 */
package com.valdadex.sip.sip;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.sip.BaseCall;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

import java.util.Date;

public final class SipCall extends BaseCall
{
	/**
	 * Service-side id; -1 until create or setCallId sets it.
	 */
	private int callId;
	/**
	 * The last raw state from the service, kept apart from BaseCall's generic state.
	 */
	private int callState;

	protected SipCall(int localId)
	{
		super(localId);
		callId = -1;
		callState = 0;
	}

	@Override
	protected final void create()
		throws SipException
	{
		try
		{
			callId = SipManager.getServiceBinder().makeCall(getRemoteUri().getUriString(), getCallFlags());
		}
		catch(Exception e)
		{
			throw new SipException(e);
		}
		// A negative id from makeCall counts as failure, so the call never proceeds with an
		// unusable id.
		if(callId < 0)
		{
			throw new SipException("PJSipCall: id < 0");
		}
	}

	@Override
	protected final void answer(boolean video)
		throws SipException
	{
		try {
			// Answering is allowed only in raw states 2 and 3. The SipException thrown otherwise
			// is caught below and wrapped again.
			if(callState == 2 || callState == 3) {
				SipManager.getServiceBinder().answerCall(callId, video);
			} else {
				throw new SipException();
			}
		} catch(Exception e) {
			throw new SipException(e);
		}
	}

	@Override
	protected final void disconnect()
		throws SipException
	{
		try {
			// Unless the service already reported raw state 6, generic state 5 is raised first,
			// which also writes the calls-log entry. After that, raw state 2 rejects, raw state 6
			// throws, and any other state hangs up.
			if(callState != 6) {
				onCallStateChanged(5);
			}
			if(callState == 2) {
				SipManager.getServiceBinder().rejectCall(callId);
			} else if(callState == 6) {
				throw new SipException();
			} else {
				SipManager.getServiceBinder().hangupCall(callId);
			}
		} catch(Exception e) {
			throw new SipException(e);
		}
	}

	@Override
	protected final void transferTo(SipUri sipuri) throws SipException {
		try {
			SipManager.getServiceBinder().transferCall(callId, sipuri.getUriString());
		} catch(Exception e) {
			throw new SipException(e);
		}
	}

	@Override
	protected final void transferToCall(BaseCall sipcall) throws SipException {
		try {
			// The other call must be a SipCall, because its service id names the target; any other
			// BaseCall fails the cast and ends in a SipException.
			SipManager.getServiceBinder().transferCalls(callId, ((SipCall) sipcall).callId);
		} catch(Exception e) {
			throw new SipException(e);
		}
	}

	@Override
	protected final void setVideo(boolean flag) throws SipException {
		// No binder call is made when video already matches, and the base flag changes only after
		// the service call returns.
		if(isVideo() != flag) {
			try {
				SipManager.getServiceBinder().setVideo(callId, flag);
				super.setVideo(flag);
			} catch(Exception e) {
				throw new SipException(e);
			}
		}
	}

	@Override
	public final void sendDtmf(String s) throws SipException {
		try {
			int dtmfMode = VippieApplication.getSettings().getDtmfMode();
			SipManager.getServiceBinder().sendDtmf(callId, s, dtmfMode);
			// The base class records the digits only after the binder has sent them with the DTMF
			// mode from settings.
			super.sendDtmf(s);
		} catch(Exception e) {
			throw new SipException(e);
		}
	}

	@Override
	protected final void setOnHold(boolean flag) throws SipException {
		try {
			// Like setVideo, this skips the binder when the hold state already matches and updates
			// the base flag only after the service call.
			if(isOnHold() != flag) {
				if(flag) {
					SipManager.getServiceBinder().holdCall(callId, true);
				} else {
					SipManager.getServiceBinder().holdCall(callId, false);
				}
				super.setOnHold(flag);
			}
		} catch(Exception e) {
			throw new SipException(e);
		}
	}

	@Override
	protected final void addToConference() throws SipException {
		try {
			SipManager.getServiceBinder().addToConference(callId);
		} catch(Exception e) {
			throw new SipException(e);
		}
	}

	@Override
	protected final void removeFromConference() throws SipException {
		try {
			SipManager.getServiceBinder().removeFromConference(callId);
		} catch(Exception e) {
			throw new SipException(e);
		}
	}

	public final int getCallId() {
		return callId;
	}

	final void setCallId(int i) {
		callId = i;
	}

	@Override
	protected final void onCallStateChanged(int i) {
		super.onCallStateChanged(i);
		// Only generic state 5 writes a calls-log entry; both disconnect and raw state 6 lead
		// here.
		if(i == 5) {
			// 2 = missed, 1 = direction other than 0, 0 = otherwise
			boolean incoming = getDirection() == 0;
			int callType;
			if(incoming && !wasConnected()) {
				callType = 2;
			} else if(incoming) {
				callType = 0;
			} else {
				callType = 1;
			}
			VippieApplication.getCallsLogManager().addEntry(getRemoteUri(), callType, getDuration(), new Date(getStartTime()));
		}
	}

	// Maps the service's call state onto the generic call state
	final void setCallState(int state)
	{
		// Stored before translating, so answer and disconnect check the raw value.
		callState = state;

		switch(state)
		{
			// Raw states 0 and 1 both become generic 2, raw 6 becomes generic 5, and any unlisted
			// value becomes 0.
			case 0:
				onCallStateChanged(2);
				break;

			case 1:
				onCallStateChanged(2);
				break;

			case 2:
				onCallStateChanged(1);
				break;

			case 3:
				onCallStateChanged(3);
				break;

			case 4:
				// Raw state 4 takes whatever getConnectingState returns instead of a fixed value.
				onCallStateChanged(getConnectingState());
				break;

			case 5:
				onCallStateChanged(4);
				break;

			case 6:
				onCallStateChanged(5);
				break;

		default:
			onCallStateChanged(0);
			break;
		}

	}

	@Override
	protected final void setVideoMode(int mode) {
		super.setVideoMode(mode);
	}

	@Override
	protected final void setMediaState(int state) {
		super.setMediaState(state);
	}

	@Override
	public final String getRemoteParty() {
		String s = null;
		try {
			// Returns null when the binder call fails.
			s = SipManager.getServiceBinder().getCallRemoteSdp(callId);
		} catch(Exception e) {
			Log2.inspect();
		}
		return s;
	}

	@Override
	public final String getIdString() {
		// Gives "-1" before a service id has been assigned.
		return String.valueOf(callId);
	}
}
