/*
 * Immutable roster contact that Android can pass between components as a Parcelable. Equality and
 * hashing use only the bare JID, so a copy made by withStatus matches the original in sets and
 * lists. Its parcel form is read back by XmppContactCreator.
 */
package com.valdadex.sip.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A roster contact. Contacts are equal when their JIDs are, whatever their ids, names or status.
 */
public final class XmppContact implements Parcelable {

	/**
	 * Raw Creator type, so createFromParcel returns Object and callers cast to XmppContact.
	 */
	public static final Parcelable.Creator CREATOR = new XmppContactCreator();

	/**
	 * -1 marks a contact built from a bare address and not yet stored.
	 */
	private final long id;
	private final XmppUri uri;
	private final String name;
	private final String presenceStatus;

	public XmppContact(final XmppUri uri) {
		// A contact known only by address has no id, no name and an empty status.
		this(-1, uri, null, "");
	}

	public XmppContact(final long id, final XmppUri uri, final String name, final String presenceStatus) {
		this.id = id;
		this.uri = uri;
		this.name = name;
		this.presenceStatus = presenceStatus;
	}

	/**
	 * Keeps id, uri and name and replaces only the status, so the result still equals the
	 * original.
	 */
	public static XmppContact withStatus(final XmppContact contact, final String presenceStatus) {
		return new XmppContact(contact.id, contact.uri, contact.name, presenceStatus);
	}

	public final long getId() {
		return id;
	}

	public final XmppUri getUri() {
		return uri;
	}

	public final String getName() {
		return name;
	}

	public final String getPresenceStatus() {
		return presenceStatus;
	}

	@Override
	public final boolean equals(final Object o) {
		// A null uri on either side would throw here, so every contact needs an address.
		return o instanceof XmppContact && uri.getJid().equals(((XmppContact) o).uri.getJid());
	}

	@Override
	public final int hashCode() {
		return uri.getJid().hashCode();
	}

	@Override
	public final String toString() {
		return String.format("%s (%s) %s", uri.getJid(), name, presenceStatus);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * Written in the order XmppContactCreator reads: id, JID, name, status.
	 */
	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		dest.writeLong(id);
		// Only the bare JID is written, so a parsed resource is not restored on reading.
		dest.writeString(uri.getJid());
		dest.writeString(name);
		dest.writeString(presenceStatus);
	}
}
