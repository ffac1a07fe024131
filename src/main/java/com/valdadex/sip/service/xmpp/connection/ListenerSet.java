/*
 * Passes each connection event to every registered listener, and is itself a ConnectionListener so
 * a session holds one target. The set is copy-on-write: add and remove may run during delivery,
 * and each delivery goes over the snapshot taken when it began. Adding a listener that is already
 * present has no effect.
 */
package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.AvatarInfo;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppMessage;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The listener manager
 *
 */
public final class ListenerSet implements ConnectionListener {

	/**
	 * Listener set
	 */
	private final Set listeners;
	
	/**
	 * Constructor
	 */
	public ListenerSet() {
		// Each add or remove copies the backing array. Iteration takes no lock and never throws
		// ConcurrentModificationException.
		listeners = new CopyOnWriteArraySet();
	}
	
	@Override
	public final void onConnect(XmppSession session) {
		// Delivery stops at the first listener that throws. The exception reaches the caller, and
		// later listeners miss the event.
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			final ConnectionListener listener = (ConnectionListener) i.next();
			listener.onConnect(session);
		}
	}

	@Override
	public final void onError(XmppSession session, XmppError error) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			final ConnectionListener listener = (ConnectionListener) i.next();
			listener.onError(session, error);
		}
	}

	@Override
	public final void onMessage(XmppSession session, XmppMessage message) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			final ConnectionListener listener = (ConnectionListener) i.next();
			listener.onMessage(session, message);
		}
	}

	@Override
	public final void onSubscriptionRequest(XmppSession session, String from) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			final ConnectionListener listener = (ConnectionListener) i.next();
			listener.onSubscriptionRequest(session, from);
		}
	}

	@Override
	public final void onAvatar(XmppSession session, AvatarInfo avatar, byte[] data) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			final ConnectionListener listener = (ConnectionListener) i.next();
			listener.onAvatar(session, avatar, data);
		}
	}

	@Override
	public final void onAvatarInfo(XmppSession session, AvatarInfo avatarInfo) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			final ConnectionListener listener = (ConnectionListener) i.next();
			listener.onAvatarInfo(session, avatarInfo);
		}
	}

	public final void addListener(ConnectionListener listener) {
		// Membership is decided by equals, so a listener added twice is still called once per
		// event.
		listeners.add(listener);
	}
	
	public final void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}
	
}
