/*
 * Groups member calls into one conference call. add and remove keep the member list and each
 * member's link back to the conference in step. Disconnect, hold and DTMF go to each member in
 * turn. Answering or transferring a conference throws SipException. It has no remote party, and
 * its id string is "conference" followed by its local id.
 */
package com.jalvatra.sip;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls joined in a conference by a BaseCallsManager. Hold and hang-up go to every member.
 */
public final class ConferenceCall extends BaseCall {

	/**
	 * Every access below synchronizes on this list.
	 */
	private final List calls = new ArrayList();

	ConferenceCall(int localId) {
		super(localId);
	}

	public final int getCallCount() {
		synchronized (calls) {
			return calls.size();
		}
	}

	public final SipCall getCall(int index) {
		synchronized (calls) {
			return (SipCall) calls.get(index);
		}
	}

	final void add(BaseCall call) {
		synchronized (calls) {
			calls.add(call);
		}
		call.setConference(this);
	}

	final boolean remove(BaseCall call) {
		// The link is cleared even when the call was not a member; the return value tells whether
		// it was one.
		call.setConference(null);
		synchronized (calls) {
			return calls.remove(call);
		}
	}

	/**
	 * Returns a new array so the loops below call members without holding the lock, and a member
	 * added or removed meanwhile does not disturb them.
	 */
	final BaseCall[] getMembers() {
		synchronized (calls) {
			return (BaseCall[]) calls.toArray(new BaseCall[calls.size()]);
		}
	}

	@Override
	public final boolean isConference() {
		return true;
	}

	@Override
	protected final void create() throws SipException {
	}

	@Override
	protected final void answer(boolean video) throws SipException {
		throw new SipException("ConferenceCall: cannot be answered");
	}

	@Override
	protected final void disconnect() throws SipException {
		BaseCall[] members = getMembers();
		for (int i = 0; i < members.length; i++) {
			members[i].disconnect();
		}
	}

	@Override
	protected final void transferTo(SipUri uri) throws SipException {
		throw new SipException("ConferenceCall: cannot be transferred");
	}

	@Override
	protected final void transferToCall(BaseCall call) throws SipException {
		throw new SipException("ConferenceCall: cannot be transferred");
	}

	@Override
	protected final void setOnHold(boolean onHold) throws SipException {
		BaseCall[] members = getMembers();
		for (int i = 0; i < members.length; i++) {
			// Members already in the wanted state are skipped, so only those that differ get a
			// hold or resume.
			if (members[i].isOnHold() != onHold) {
				members[i].setOnHold(onHold);
			}
		}
		super.setOnHold(onHold);
	}

	@Override
	public final void sendDtmf(String digits) throws SipException {
		BaseCall[] members = getMembers();
		for (int i = 0; i < members.length; i++) {
			members[i].sendDtmf(digits);
		}
	}

	@Override
	public final String getRemoteParty() {
		return null;
	}

	@Override
	public final String getIdString() {
		return "conference" + getLocalId();
	}
}
