/*
 * Fans each XmppListener callback out to every registered listener, so one instance can be handed
 * to a connection handler as its single listener while other code subscribes through addListener
 * and removeListener. Every callback follows the same pattern: iterate the listener set and
 * forward the identical arguments to the same method on each listener. The set is a
 * CopyOnWriteArraySet, so registration and delivery may run on different threads, and a listener
 * may subscribe or unsubscribe from inside a callback.
 */
package com.valdadex.sip.service.xmpp.core;

import com.valdadex.sip.service.xmpp.AvatarInfo;
import com.valdadex.sip.service.xmpp.ContactRoster;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppListener;
import com.valdadex.sip.service.xmpp.XmppMessage;
import com.valdadex.sip.service.xmpp.XmppPresence;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class XmppEventDispatcher implements XmppListener {

	/**
	 * The raw Set type means each element is cast back to XmppListener on delivery; adding the
	 * same listener twice keeps a single entry, and delivery follows registration order.
	 */
	private final Set listeners;

	public XmppEventDispatcher() {
		listeners = new CopyOnWriteArraySet<XmppListener>();
	}

	/**
	 * Each add copies the backing array, so reads are cheap and writes costly; a listener added
	 * during delivery is not reached by the loop already running.
	 */
	public final void addListener(final XmppListener listener) {
		this.listeners.add(listener);
	}

	public final void removeListener(final XmppListener listener) {
		// Removal uses equals; removing a listener that is not registered does nothing.
		this.listeners.remove(listener);
	}

	@Override
	public final void onConnected(final XmppAccount account) {
		// The iterator walks a snapshot taken here, so changes that listeners make during this
		// loop do not disturb it.
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			// An exception thrown by a listener leaves this loop, so listeners after it miss the
			// event and the caller receives the exception.
			xmppListener.onConnected(account);
		}
	}

	@Override
	public final void onConnectionFailed(final XmppAccount account, final XmppError error) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onConnectionFailed(account, error);
		}
	}

	@Override
	public final void onDisconnected(final XmppAccount account) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onDisconnected(account);
		}
	}

	@Override
	public final void onRosterRetrieved(final XmppAccount account,
	                                    final ContactRoster roster) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onRosterRetrieved(account, roster);
		}
	}

	@Override
	public final void onMessageSent(final XmppAccount account, final XmppMessage message) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onMessageSent(account, message);
		}
	}

	@Override
	public final void onMessageReceived(final XmppAccount account, final XmppMessage message) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onMessageReceived(account, message);
		}
	}

	@Override
	public final void onPresenceChanged(final XmppAccount account,
	                                    final XmppPresence presence) {
		// This overload carries a presence object; the one below carries a numeric presence and a
		// status text, and each is forwarded to its own matching overload.
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onPresenceChanged(account, presence);
		}
	}

	@Override
	public final void onPresenceChanged(final XmppAccount account,
	                                    final int presence,
	                                    final String status) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onPresenceChanged(account, presence, status);
		}
	}

	@Override
	public final void onError(final XmppAccount account,
	                           final int error,
	                           final String errorMessage) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			// The error code and message pass through unchanged; interpreting the code is up to
			// each listener.
			xmppListener.onError(account, error, errorMessage);
		}
	}

	@Override
	public final void onContactAdded(final XmppAccount account, final XmppContact contact) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onContactAdded(account, contact);
		}
	}

	@Override
	public final void onContactDeleted(final XmppAccount account, final String jid) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			// Deletions identify the contact only by its JID string, unlike additions and updates,
			// which pass the whole contact.
			xmppListener.onContactDeleted(account, jid);
		}
	}

	@Override
	public final void onContactUpdated(final XmppAccount account, final XmppContact contact) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onContactUpdated(account, contact);
		}
	}

	@Override
	public final void onSubscriptionRequest(final XmppAccount account, final String jidFrom) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onSubscriptionRequest(account, jidFrom);
		}
	}

	@Override
	public final void onAvatarInfo(final XmppAccount account, final AvatarInfo avatarInfo) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			xmppListener.onAvatarInfo(account, avatarInfo);
		}
	}

	@Override
	public final void onAvatarReceived(final XmppAccount account,
	                                   final AvatarInfo avatarInfo,
	                                   final byte[] imageData) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			XmppListener xmppListener = (XmppListener)iterator.next();
			// The same image byte array reference is handed to every listener in turn, so a
			// listener that modifies it changes what later listeners see.
			xmppListener.onAvatarReceived(account, avatarInfo, imageData);
		}
	}
}
