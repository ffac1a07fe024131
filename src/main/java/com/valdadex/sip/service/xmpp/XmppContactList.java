/*
 * A contact list that can also return itself as a typed array.
 */
package com.valdadex.sip.service.xmpp;

import java.util.ArrayList;

public final class XmppContactList extends ArrayList<XmppContact> {

	private static final long serialVersionUID = 1L;

	public XmppContactList(final int capacity) {
		super(capacity);
	}

	public final XmppContact[] toContactArray() {
		// Because the array is sized to the list, toArray fills it instead of allocating another.
		return toArray(new XmppContact[size()]);
	}
}
