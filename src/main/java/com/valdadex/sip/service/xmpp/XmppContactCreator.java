/*
 * Rebuilds an XmppContact from a parcel, reading id, JID, name and status in the order
 * writeToParcel wrote them.
 */
package com.valdadex.sip.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

final class XmppContactCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(final Parcel in) {
		// Java evaluates arguments left to right, which keeps these reads in written order.
		return new XmppContact(in.readLong(), XmppUri.parse(in.readString()), in.readString(), in.readString());
	}

	@Override
	public final Object[] newArray(final int size) {
		return new XmppContact[size];
	}
}
