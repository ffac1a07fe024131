/*
 * Tracks whether the SIP service is started and ready, and the last registration status code,
 * where 200 means registered. Each change goes to three listener sets: SipManagerListeners for
 * open, close, state, registration and incoming calls; SipConnectionListeners for connecting,
 * connected, disconnected and call updates; SipStatusListeners for status strings and messages.
 * Subclasses start the service in startSipService and report back through onServiceReady and
 * onRegistrationStateChanged. The presence service and the StatusMonitor are told of the same
 * events. BaseCallsManager and BaseMessagesManager reach the listeners through the package-private
 * notify methods.
 */
package com.jalvatra.sip;

import com.jalvatra.util.Log2;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the open/closed and registration state of a SIP manager and tells its listeners about
 * them. Subclasses start and stop the SIP service, talk to it and report back through
 * onServiceReady, onRegistrationStateChanged and setRegState.
 */
public abstract class BaseSipManager implements SipController {

	/**
	 * Copy-on-write sets: a duplicate add is ignored, and a listener may remove itself during a
	 * callback.
	 */
	private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
	private final CopyOnWriteArraySet connectionListeners = new CopyOnWriteArraySet();
	private final CopyOnWriteArraySet statusListeners = new CopyOnWriteArraySet();
	private final StatusMonitor statusMonitor = new StatusMonitor();

	private PresenceService presenceService;
	private SipAccount account;

	/** Last registration status code, 0 when not registered. */
	private int regState;
	private boolean registering;
	private boolean started;
	private boolean ready;

	protected BaseSipManager() {
	}

	// ------------------------------------------
	// open / close
	// ------------------------------------------

	/** Opening an open manager tells the listeners again, so they can register again. */
	@Override
	public final void open() throws SipException {
		boolean reopen;
		// started is read and set under the lock, so two concurrent open calls start the service
		// once.
		synchronized (this) {
			reopen = started;
			started = true;
		}
		// The first open starts the service. A later open while ready sends onOpen again. A later
		// open before ready does nothing, and onServiceReady announces the manager then.
		if (!reopen) {
			startSipService();
		} else if (ready) {
			notifyOpen();
		}
	}

	@Override
	public final void close() {
		if (started) {
			stopSipService();
		}
	}

	@Override
	public void stopSipService() {
		// Cleared first, so an open after close starts the service again.
		started = false;
		ready = false;

		if (presenceService != null) {
			presenceService.onStop();
		}
		statusMonitor.notifyReleased();

		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((SipManagerListener) iterator.next()).onClose();
		}
	}

	/** The service is bound: codecs go to the engine and presence starts. */
	protected void onInited() {
		getCodecSettings().applyCodecSettings();
		if (presenceService != null) {
			presenceService.onStart();
		}
	}

	public void onServiceReady() {
		// Sets started as well, so a service that becomes ready counts as open without open.
		// Presence hears before the listeners.
		started = true;
		ready = true;
		if (presenceService != null) {
			presenceService.onServiceReady(this);
		}
		notifyOpen();
	}

	private void notifyOpen() {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((SipManagerListener) iterator.next()).onOpen();
		}
	}

	public void onError(String action) {
		Log2.logDebug("SipManager error: " + action);
	}

	protected void onServiceStateChanged() {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((SipManagerListener) iterator.next()).onStateChanged();
		}
	}

	/** Forgets the registration and the account once the service is gone. */
	protected final void shutdown() {
		// Unlike setRegState, this resets the code to 0 without telling any listener.
		registering = false;
		regState = 0;
		account = null;
		statusMonitor.notifyAccountChanged(null);
	}

	// ------------------------------------------
	// registration
	// ------------------------------------------

	/** Keeps the account; listeners hear of the registration once the account is known. */
	@Override
	public void register(SipAccount account) throws SipException {
		this.account = account;
		// The account is pointed back at this manager before any notice goes out.
		account.manager = this;
		statusMonitor.notifyAccountChanged(account);

		Iterator iterator = connectionListeners.iterator();
		while (iterator.hasNext()) {
			((SipConnectionListener) iterator.next()).onConnecting();
		}
		onServiceStateChanged();
	}

	@Override
	public final void register() throws SipException {
		// Registers the last account again; with none yet it throws.
		if (account == null) {
			throw new SipException("SipManager: no account to register");
		}
		register(account);
	}

	@Override
	public void unregister() throws SipException {
	}

	public final void onRegistrationStateChanged(int state) {
		int oldState = regState;
		regState = state;
		// Any report, success or failure, ends the registering flag.
		registering = false;

		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((SipManagerListener) iterator.next()).onRegistrationResult(state, oldState);
		}

		iterator = statusListeners.iterator();
		while (iterator.hasNext()) {
			((SipStatusListener) iterator.next()).onRegistrationStatus(String.valueOf(state));
		}

		statusMonitor.notifyChanged();

		// Connection callbacks fire only when crossing 200. Example: 0 to 401 sends none, 200 to
		// 503 sends onDisconnected, and 200 to 200 sends neither; presence gets onRefresh for that
		// case instead.
		if (state == 200 && oldState != 200) {
			iterator = connectionListeners.iterator();
			while (iterator.hasNext()) {
				((SipConnectionListener) iterator.next()).onConnected(new ConnectionReason(state));
			}
		} else if (oldState == 200 && state != 200) {
			iterator = connectionListeners.iterator();
			while (iterator.hasNext()) {
				((SipConnectionListener) iterator.next()).onDisconnected();
			}
		}

		if (presenceService != null) {
			if (state == 200 && oldState == 200) {
				presenceService.onRefresh();
			} else {
				presenceService.onStateChanged(state, oldState);
			}
		}
	}

	/** Sets the state without a report from the service, e.g. 0 after unregistering. */
	protected final void setRegState(int state) {
		registering = false;
		// An unchanged state sends no notices, but registering is still cleared.
		if (state != regState) {
			onRegistrationStateChanged(state);
		}
	}

	protected final void setRegistering(boolean registering) {
		this.registering = registering;
	}

	@Override
	public final boolean isRegistering() {
		return registering;
	}

	@Override
	public boolean isRegistered() {
		return regState == 200;
	}

	@Override
	public final int getRegistrationStatusCode() {
		return regState;
	}

	@Override
	public final SipAccount getAccount() {
		return account;
	}

	@Override
	public final boolean isCallActive() {
		return getCallsManager().isCallActive();
	}

	/** With the tunnel the transport is the tunnel's, so the user cannot choose it. */
	@Override
	public final boolean isTransportLocked() {
		return isTunnelEnabled();
	}

	// ------------------------------------------
	// managers and listeners
	// ------------------------------------------

	protected final void setPresenceService(PresenceService presenceService) {
		this.presenceService = presenceService;
	}

	@Override
	public PresenceService getPresenceService() {
		return presenceService;
	}

	@Override
	public final StatusMonitor getStatusMonitor() {
		return statusMonitor;
	}

	@Override
	public final void addListener(SipManagerListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(SipManagerListener listener) {
		listeners.remove(listener);
	}

	@Override
	public final void addListener(SipConnectionListener listener) {
		connectionListeners.add(listener);
	}

	@Override
	public final void removeListener(SipConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	@Override
	public final void addStatusListener(SipStatusListener listener) {
		statusListeners.add(listener);
	}

	@Override
	public final void removeStatusListener(SipStatusListener listener) {
		statusListeners.remove(listener);
	}

	final void notifyCall(SipCall call) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((SipManagerListener) iterator.next()).onCall(call);
		}
	}

	/**
	 * Reached from BaseCallsManager when calls are added, end or are joined in a conference.
	 */
	final void notifyCallsUpdated() {
		Iterator iterator = connectionListeners.iterator();
		while (iterator.hasNext()) {
			((SipConnectionListener) iterator.next()).onCallsUpdated();
		}
	}

	/**
	 * The call id is the BaseCall local id, not the engine's.
	 */
	final void notifyCallStatusChanged(int callId, int state) {
		Iterator iterator = connectionListeners.iterator();
		while (iterator.hasNext()) {
			((SipConnectionListener) iterator.next()).onCallStatusChanged(callId, state);
		}
	}

	/**
	 * Reached from BaseMessagesManager for each added message.
	 */
	final void notifyMessage(SipMessage message) {
		Iterator iterator = statusListeners.iterator();
		while (iterator.hasNext()) {
			((SipStatusListener) iterator.next()).onMessage(message);
		}
	}
}
