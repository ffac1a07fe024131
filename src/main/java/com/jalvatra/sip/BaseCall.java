package com.jalvatra.sip;

/**
 * A call of a BaseCallsManager. Subclasses carry out the commands on the engine; the state and
 * media reports come back through onCallStateChanged, setMediaState and setVideoMode.
 */
public abstract class BaseCall implements SipCall {

	private final int localId;
	private BaseCallsManager manager;
	private ConferenceCall conference;

	private SipUri remoteUri;
	private int callFlags;
	/** 0 incoming, 1 outgoing. */
	private int direction;

	private int state;
	private boolean video;
	private boolean onHold;
	private boolean remoteHold;
	private boolean connected;

	private final long createTime;
	private long connectTime;
	private long endTime;

	protected BaseCall(int localId) {
		this.localId = localId;
		createTime = System.currentTimeMillis();
	}

	final void init(BaseCallsManager manager, SipUri remoteUri, int callFlags, int videoMode) {
		this.manager = manager;
		this.remoteUri = remoteUri;
		this.callFlags = callFlags;
		this.video = videoMode != 0;
	}

	final int getLocalId() {
		return localId;
	}

	final void setDirection(int direction) {
		this.direction = direction;
	}

	final ConferenceCall getConference() {
		return conference;
	}

	final void setConference(ConferenceCall conference) {
		this.conference = conference;
	}

	// ------------------------------------------
	// engine commands
	// ------------------------------------------

	protected abstract void create() throws SipException;

	/** Answers the call, with video when the flag is set. */
	protected abstract void answer(boolean video) throws SipException;

	protected abstract void disconnect() throws SipException;

	protected abstract void transferTo(SipUri uri) throws SipException;

	protected abstract void transferToCall(BaseCall call) throws SipException;

	protected void addToConference() throws SipException {
	}

	protected void removeFromConference() throws SipException {
	}

	protected void setVideo(boolean video) throws SipException {
		this.video = video;
	}

	protected void setOnHold(boolean onHold) throws SipException {
		this.onHold = onHold;
	}

	public void sendDtmf(String digits) throws SipException {
		if (manager != null) {
			manager.onCallDtmf(this, digits);
		}
	}

	// ------------------------------------------
	// engine reports
	// ------------------------------------------

	protected void onCallStateChanged(int state) {
		int oldState = this.state;
		this.state = state;
		if (state == 4 && !connected) {
			connected = true;
			connectTime = System.currentTimeMillis();
		} else if (state == 5 && endTime == 0) {
			endTime = System.currentTimeMillis();
		}
		if (manager != null && oldState != state) {
			manager.onCallStateChanged(this, oldState, state);
		}
	}

	/** 0 none, 1 active, 2 held here, 3 held by the remote party, 4 error. */
	protected void setMediaState(int mediaState) {
		remoteHold = mediaState == 3;
		if (manager != null) {
			manager.onMediaStateChanged(this, mediaState);
		}
	}

	protected void setVideoMode(int videoMode) {
		video = videoMode != 0;
		if (manager != null) {
			manager.onVideoModeChanged(this, videoMode);
		}
	}

	/** The state shown while the engine connects the call: the state so far. */
	protected int getConnectingState() {
		return state;
	}

	// ------------------------------------------
	// queries
	// ------------------------------------------

	@Override
	public abstract String getRemoteParty();

	@Override
	public abstract String getIdString();

	@Override
	public int getState() {
		return state;
	}

	@Override
	public final int getDirection() {
		return direction;
	}

	/** An incoming call that is not answered yet. */
	@Override
	public final boolean isIncoming() {
		int s = getState();
		return direction == 0 && (s == 1 || s == 3);
	}

	@Override
	public final boolean isConnected() {
		return getState() == 4;
	}

	@Override
	public final boolean isActive() {
		int s = getState();
		return s >= 1 && s <= 4;
	}

	@Override
	public boolean isConference() {
		return false;
	}

	@Override
	public final boolean isOnHold() {
		return onHold;
	}

	@Override
	public final boolean isRemoteHold() {
		return remoteHold;
	}

	@Override
	public final boolean isVideo() {
		return video;
	}

	@Override
	public final boolean isTimed() {
		return connected;
	}

	/**
	 * Whether the call, once ended, is to be put in a calls list to show it ended: a conference
	 * member, whose row the conference took. Other calls are in the list already.
	 */
	@Override
	public final boolean isVisibleInList() {
		return conference != null;
	}

	/** An incoming call is handled once it is answered, rejected or ended. */
	@Override
	public final boolean isHandled() {
		return !isIncoming();
	}

	@Override
	public final boolean wasConnected() {
		return connected;
	}

	/** The connect time once connected, before that the creation time. */
	@Override
	public final long getStartTime() {
		return connected ? connectTime : createTime;
	}

	@Override
	public final long getDuration() {
		if (!connected) {
			return 0;
		}
		return (endTime != 0 ? endTime : System.currentTimeMillis()) - connectTime;
	}

	@Override
	public final int getCallFlags() {
		return callFlags;
	}

	@Override
	public final SipUri getRemoteUri() {
		return remoteUri;
	}

	@Override
	public final BaseCallSoundManager getNotifier() {
		return manager != null ? manager.getSoundManager() : null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + localId + " " + remoteUri + " state=" + getState() + "]";
	}
}
