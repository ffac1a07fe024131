package com.jalvatra.sip;

/**
 * A call as the screens see it. State: 0 and 2 dialing, 1 incoming, 3 ringing, 4 active,
 * 5 disconnected.
 */
public interface SipCall {

	public int getState();

	public int getDirection();

	public boolean isIncoming();

	public boolean isConnected();

	public boolean isActive();

	public boolean isConference();

	public boolean isOnHold();

	public boolean isRemoteHold();

	public boolean isVideo();

	public boolean isTimed();

	public boolean isVisibleInList();

	public boolean isHandled();

	public boolean wasConnected();

	public long getStartTime();

	public long getDuration();

	public int getCallFlags();

	public SipUri getRemoteUri();

	/** The remote party's session description (SDP). */
	public String getRemoteParty();

	/** The engine's id of the call. */
	public String getIdString();

	public BaseCallSoundManager getNotifier();
}
