/*
 * Sends state and account events to the listeners added to it. The notify methods are
 * package-private, so only code in the sip package can fire them, while any caller may add or
 * remove listeners.
 */
package com.jalvatra.sip;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells state listeners about every registration change and the release of the manager, and
 * account listeners about the registered account.
 */
public final class StatusMonitor {

	/**
	 * Copy-on-write sets keep one entry when the same listener is added twice. A listener may add
	 * or remove listeners during a notification without a ConcurrentModificationException, because
	 * iteration runs over a snapshot.
	 */
	private final CopyOnWriteArraySet stateListeners = new CopyOnWriteArraySet();
	private final CopyOnWriteArraySet accountListeners = new CopyOnWriteArraySet();

	StatusMonitor() {
	}

	public final void addListener(SipStateListener listener) {
		stateListeners.add(listener);
	}

	public final void removeListener(SipStateListener listener) {
		stateListeners.remove(listener);
	}

	public final void addListener(SipAccountListener listener) {
		accountListeners.add(listener);
	}

	public final void removeListener(SipAccountListener listener) {
		accountListeners.remove(listener);
	}

	final void notifyChanged() {
		Iterator iterator = stateListeners.iterator();
		while (iterator.hasNext()) {
			((SipStateListener) iterator.next()).onChanged();
		}
	}

	final void notifyReleased() {
		Iterator iterator = stateListeners.iterator();
		while (iterator.hasNext()) {
			((SipStateListener) iterator.next()).onReleased();
		}
	}

	final void notifyAccountChanged(SipAccount account) {
		Iterator iterator = accountListeners.iterator();
		while (iterator.hasNext()) {
			((SipAccountListener) iterator.next()).onAccountChanged(account);
		}
	}
}
