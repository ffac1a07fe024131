/*
 * Holds the list of calls and the active call, creates calls through the subclass's createCall,
 * and runs every command by casting the call to BaseCall. Calls report state, media, video and
 * DTMF changes back through the package-private report methods. These start and stop the sound
 * manager's dialing, ringtone and ringback, and pass each change on to the CallsManagerListeners.
 * Controller-level notices go out only when the SipController set by onRegistered is a
 * BaseSipManager. A conference takes the place of its member calls in the list and gives them back
 * when it ends.
 */
package com.jalvatra.sip;

import com.jalvatra.util.Log2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the calls and the active call, carries out the call commands through the calls, plays
 * the dialing tone of outgoing calls and tells the listeners about every change.
 */
public abstract class BaseCallsManager implements CallManager {

	/**
	 * Copy-on-write, so a listener may add or end calls while the manager iterates; each iterator
	 * sees the list as it was when it started.
	 */
	private final List calls = new CopyOnWriteArrayList();
	private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
	private SipController manager;
	private SipCall activeCall;
	/**
	 * One counter feeds both call and conference local ids, starting at 1, so ids from one manager
	 * do not repeat.
	 */
	private int nextLocalId = 1;

	protected BaseCallsManager() {
	}

	protected abstract SipCall createCall(int localId);

	/**
	 * The controller supplies the sound manager and, when it is a BaseSipManager, receives the
	 * call, calls-updated and call-status notices.
	 */
	protected void onRegistered(SipController manager) {
		this.manager = manager;
	}

	/**
	 * Drops every call without ending it or telling listeners; createCallTo returns null until
	 * onRegistered runs again.
	 */
	protected void onUnregistered() {
		manager = null;
		calls.clear();
		activeCall = null;
	}

	/** Returns null while the manager is not open. */
	protected SipCall createCallTo(SipUri uri, int callFlags, int videoMode) {
		if (manager == null) {
			return null;
		}
		// Post-increment: the first call gets id 1, the next 2. createCall must return a BaseCall
		// for the init cast below to work.
		SipCall call = createCall(nextLocalId++);
		((BaseCall) call).init(this, uri, callFlags, videoMode);
		return call;
	}

	protected void onOutgoingCall(SipCall call) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CallsManagerListener) iterator.next()).onOutgoingCall(call);
		}
	}

	protected void onIncomingCall(SipCall call) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CallsManagerListener) iterator.next()).onIncomingCall(call);
		}
		// Runs after the calls listeners, so SipManagerListeners hear of an incoming call last.
		if (manager instanceof BaseSipManager) {
			((BaseSipManager) manager).notifyCall(call);
		}
	}

	// ------------------------------------------
	// calls
	// ------------------------------------------

	@Override
	public final void addListener(CallsManagerListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(CallsManagerListener listener) {
		listeners.remove(listener);
	}

	@Override
	public List getCalls() {
		// The live list, not a copy, so callers see later additions and removals.
		return calls;
	}

	@Override
	public final int getCallCount() {
		return calls.size();
	}

	@Override
	public final SipCall getCall(int index) {
		return (SipCall) calls.get(index);
	}

	@Override
	public final boolean isCallActive() {
		// True while any call object is in the list, whatever its state; getActiveCallCount counts
		// only states 1 to 4.
		return !calls.isEmpty();
	}

	@Override
	public final int getActiveCallCount() {
		// Conference members are not in the list, so a conference counts once.
		int count = 0;
		Iterator iterator = calls.iterator();
		while (iterator.hasNext()) {
			if (((SipCall) iterator.next()).isActive()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public final SipCall getActiveCall() {
		return activeCall;
	}

	/** The call that was active goes on hold and the new one is taken off hold. */
	@Override
	public final void setActiveCall(SipCall call) throws SipException {
		// The same call, null included, changes no hold state and sends no notice.
		if (call == activeCall) {
			return;
		}
		BaseCall old = (BaseCall) activeCall;
		// Only a connected call not yet on hold is held, and a held connected call is resumed.
		// Example: switching from connected A to held B holds A, then resumes B. If setOnHold
		// throws, the active call stays unchanged.
		if (old != null && old.isConnected() && !old.isOnHold()) {
			old.setOnHold(true);
		}
		BaseCall b = (BaseCall) call;
		if (b != null && b.isConnected() && b.isOnHold()) {
			b.setOnHold(false);
		}
		changeActiveCall(call);
	}

	/** The newest call becomes the active one. */
	@Override
	public void addCall(SipCall call) throws CallException {
		// A duplicate throws and leaves the list unchanged.
		if (calls.contains(call)) {
			throw new CallException("CallsManager: call already added");
		}
		calls.add(call);
		// The call becomes active before the calls-updated notice, so onActiveCallChanged
		// listeners already find it in the list.
		changeActiveCall(call);
		notifyCallsUpdated();
	}

	@Override
	public final void prepare() {
		Iterator iterator = calls.iterator();
		// A failed hold is only logged, and the loop goes on to the next call.
		while (iterator.hasNext()) {
			BaseCall call = (BaseCall) iterator.next();
			if (call.isConnected() && !call.isOnHold()) {
				try {
					call.setOnHold(true);
				} catch (SipException e) {
					Log2.logDebug("CallsManager prepare: hold failed " + e);
				}
			}
		}
	}

	@Override
	public final SipCall makeCall(SipUri uri, int callFlags) throws CallException {
		// Video mode 0: calls made here start audio only.
		SipCall call = createCallTo(uri, callFlags, 0);
		if (call == null) {
			throw new CallException("CallsManager: SIP manager not open");
		}
		BaseCall b = (BaseCall) call;
		// Set before create, so that a state 2 report during create already starts the dialing
		// tone, which onCallStateChanged plays only for direction 1.
		b.setDirection(1);
		try {
			// If create fails, the call is never listed and no listener hears of it; its local id
			// is used up.
			b.create();
		} catch (SipException e) {
			throw new CallException(e);
		}
		addCall(call);
		onOutgoingCall(call);
		return call;
	}

	/** Answers; the other connected calls go on hold first. */
	@Override
	public final void answer(SipCall call, boolean video) throws SipException {
		BaseCall b = (BaseCall) call;
		Iterator iterator = calls.iterator();
		// If holding another call throws, this call is not answered.
		while (iterator.hasNext()) {
			BaseCall other = (BaseCall) iterator.next();
			if (other != b && other.isConnected() && !other.isOnHold()) {
				other.setOnHold(true);
			}
		}
		if (b.isVideo() != video) {
			b.setVideo(video);
		}
		b.answer(video);
	}

	@Override
	public final void hangup(SipCall call) throws SipException {
		((BaseCall) call).disconnect();
	}

	@Override
	public final void setHold(SipCall call, boolean hold) throws SipException {
		((BaseCall) call).setOnHold(hold);
	}

	@Override
	public final void sendDtmf(SipCall call, String digits) throws SipException {
		if (call == null) {
			throw new SipException("CallsManager: no call for DTMF");
		}
		((BaseCall) call).sendDtmf(digits);
	}

	@Override
	public final void transfer(SipCall call, SipUri to) throws CallException {
		// Listeners are told only after the transfer command succeeded.
		try {
			((BaseCall) call).transferTo(to);
		} catch (SipException e) {
			throw new CallException(e);
		}
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CallsManagerListener) iterator.next()).onCallTransfer(call, to);
		}
	}

	@Override
	public final void transfer(SipCall call, SipCall target) throws CallException {
		try {
			((BaseCall) call).transferToCall((BaseCall) target);
		} catch (SipException e) {
			throw new CallException(e);
		}
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CallsManagerListener) iterator.next()).onCallTransferJoin(call, target);
		}
	}

	// ------------------------------------------
	// conference
	// ------------------------------------------

	@Override
	public final void startConference(List list) throws SipException {
		ConferenceCall conference = new ConferenceCall(nextLocalId++);
		conference.init(this, null, 0, 0);
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			BaseCall call = (BaseCall) iterator.next();
			// Conferences in the list are skipped, so one is never nested in another. Held calls
			// are resumed before joining.
			if (call.isConference()) {
				continue;
			}
			if (call.isOnHold()) {
				call.setOnHold(false);
			}
			call.addToConference();
			// Example: calls [A, B, C] with list [A, B] end as [C, conference].
			calls.remove(call);
			conference.add(call);
		}
		calls.add(conference);
		// State 4 marks the conference connected and goes through onCallStateChanged, so listeners
		// get onCallConfirmed before onConferenceStart.
		conference.onCallStateChanged(4);

		iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CallsManagerListener) iterator.next()).onConferenceStart(conference);
		}
		changeActiveCall(conference);
		notifyCallsUpdated();
	}

	/** The listeners see the members before they become single calls again and the conference ends. */
	@Override
	public final void endConference(ConferenceCall conference) throws SipException {
		// Listeners hear first, while getMembers still returns every member.
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CallsManagerListener) iterator.next()).onConferenceEnd(conference);
		}
		BaseCall[] members = conference.getMembers();
		for (int i = 0; i < members.length; i++) {
			members[i].removeFromConference();
			conference.remove(members[i]);
			// Each member is appended to the end of the calls. State 5 then runs onCallEnded for
			// the conference, which removes it and, if it was active, makes the first call active.
			calls.add(members[i]);
		}
		conference.onCallStateChanged(5);
	}

	/** Joins every connected single call. */
	@Override
	public final void conferenceAll() throws SipException {
		List list = new ArrayList();
		Iterator iterator = calls.iterator();
		while (iterator.hasNext()) {
			SipCall call = (SipCall) iterator.next();
			if (!call.isConference() && call.isConnected()) {
				list.add(call);
			}
		}
		// Fewer than two connected single calls make no conference. Example: one connected call
		// and one ringing call do nothing.
		if (list.size() > 1) {
			startConference(list);
		}
	}

	// ------------------------------------------
	// reports from the calls
	// ------------------------------------------

	final BaseCallSoundManager getSoundManager() {
		// Null while no controller is registered; tones are then skipped.
		return manager != null ? manager.getCallSoundManager() : null;
	}

	final void onCallStateChanged(BaseCall call, int oldState, int state) {
		BaseCallSoundManager sound = getSoundManager();
		// Example: an outgoing call going through 2, 3 and 4 starts the dialing tone at 2 and
		// stops dialing and ringback at 4. An incoming call stops the ringtone at 4 or 5.
		if (state == 2 && call.getDirection() == 1 && sound != null) {
			sound.startDialing();
		}
		if ((state == 4 || state == 5) && sound != null) {
			if (call.getDirection() == 0) {
				sound.stopRingtone();
			} else {
				sound.stopDialing();
				sound.stopRingback();
			}
		}

		Iterator iterator = listeners.iterator();
		// Only states 3, 4 and 5 reach the calls listeners; every state reaches the controller
		// below.
		switch (state) {
			case 3:
				while (iterator.hasNext()) {
					((CallsManagerListener) iterator.next()).onCallRinging(call);
				}
				break;
			case 4:
				while (iterator.hasNext()) {
					((CallsManagerListener) iterator.next()).onCallConfirmed(call);
				}
				break;
			case 5:
				onCallEnded(call);
				break;
			default:
				break;
		}

		if (manager instanceof BaseSipManager) {
			((BaseSipManager) manager).notifyCallStatusChanged(call.getLocalId(), state);
		}
	}

	/**
	 * An ended call leaves the calls (or its conference; an emptied conference ends too), and the
	 * first remaining call becomes active.
	 */
	private void onCallEnded(BaseCall call) {
		ConferenceCall conference = call.getConference();
		if (conference == null) {
			calls.remove(call);
		}
		// The first remaining call becomes active, not the newest one. An empty list stores null,
		// which changeActiveCall announces to nobody.
		if (activeCall == call) {
			changeActiveCall(calls.isEmpty() ? null : (SipCall) calls.get(0));
		}

		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CallsManagerListener) iterator.next()).onCallEnded(call);
		}

		// The member leaves the conference only after listeners got onCallEnded. The last member
		// leaving sends state 5 to the conference, which runs this method again for the
		// conference.
		if (conference != null) {
			conference.remove(call);
			if (conference.getCallCount() == 0) {
				conference.onCallStateChanged(5);
			}
		}

		notifyCallsUpdated();
	}

	final void onMediaStateChanged(BaseCall call, int mediaState) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CallsManagerListener) iterator.next()).onMediaStateChanged(call, mediaState);
		}
	}

	final void onVideoModeChanged(BaseCall call, int videoMode) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CallsManagerListener) iterator.next()).onCallVideoMode(call, videoMode);
		}
	}

	final void onCallDtmf(BaseCall call, String digits) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((CallsManagerListener) iterator.next()).onCallDTMF(call, digits);
		}
	}

	private void changeActiveCall(SipCall call) {
		activeCall = call;
		// A null active call is stored but never announced.
		if (call != null) {
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext()) {
				((CallsManagerListener) iterator.next()).onActiveCallChanged(call);
			}
		}
	}

	private void notifyCallsUpdated() {
		if (manager instanceof BaseSipManager) {
			((BaseSipManager) manager).notifyCallsUpdated();
		}
	}
}
