/*
 * Keeps roster entries keyed by jid in an ordered list guarded by its own lock, and tells
 * ContactListCallback listeners about additions, updates, removals and presence changes after the
 * list has changed. Listeners are called outside that lock, and the copy-on-write set lets a
 * listener add or remove listeners during a call. Subclasses supply presence lookups.
 */
package com.valdadex.sip.service.xmpp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A live roster: its entries in order, one per jid, and listeners told of every change.
 */
public abstract class ContactRoster {

	private final List items = new ArrayList();
	private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

	/**
	 * Replaces the entry with the same jid, or adds it at the end.
	 */
	protected void setItem(final ContactEntry item) {
		synchronized (items) {
			// Lookup and replace share one lock, so two setItem calls for the same jid cannot both
			// append.
			final int index = indexOf(item.getJid());
			if (index >= 0) {
				items.set(index, item);
			} else {
				items.add(item);
			}
		}
	}

	/**
	 * A linear scan by jid equality that returns -1 when the jid is absent; its callers hold the
	 * items lock.
	 */
	private int indexOf(final String jid) {
		for (int i = 0; i < items.size(); i++) {
			if (((ContactEntry) items.get(i)).getJid().equals(jid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Never null; a jid with no presence gets code -1.
	 */
	public abstract XmppPresence getContactPresence(String jid);

	public final int size() {
		synchronized (items) {
			return items.size();
		}
	}

	public final ContactEntry getEntry(final int index) {
		synchronized (items) {
			return (ContactEntry) items.get(index);
		}
	}

	public final void addItems(final Collection entries) {
		final Iterator it = entries.iterator();
		while (it.hasNext()) {
			// Each entry goes through setItem, so a duplicate jid replaces the earlier entry
			// rather than adding a second one.
			setItem((ContactEntry) it.next());
		}
		final Iterator i = listeners.iterator();
		while (i.hasNext()) {
			((ContactListCallback) i.next()).onContactsAdded(this, entries);
		}
	}

	public final void updateItems(final Collection entries) {
		final Iterator it = entries.iterator();
		while (it.hasNext()) {
			setItem((ContactEntry) it.next());
		}
		final Iterator i = listeners.iterator();
		while (i.hasNext()) {
			((ContactListCallback) i.next()).onContactsUpdated(this, entries);
		}
	}

	public final void removeItems(final Collection jids) {
		synchronized (items) {
			final Iterator it = jids.iterator();
			while (it.hasNext()) {
				// Jids not in the roster are skipped, but listeners still receive the full
				// collection.
				final int index = indexOf((String) it.next());
				if (index >= 0) {
					items.remove(index);
				}
			}
		}
		final Iterator i = listeners.iterator();
		while (i.hasNext()) {
			((ContactListCallback) i.next()).onContactsDeleted(jids);
		}
	}

	/**
	 * Presence is not stored here; it only goes to the listeners.
	 */
	public final void updatePresence(final XmppPresence presence) {
		final Iterator i = listeners.iterator();
		while (i.hasNext()) {
			((ContactListCallback) i.next()).onPresenceChanged(presence);
		}
	}

	public final void addListener(final ContactListCallback listener) {
		listeners.add(listener);
	}

	public final void removeListener(final ContactListCallback listener) {
		listeners.remove(listener);
	}
}
