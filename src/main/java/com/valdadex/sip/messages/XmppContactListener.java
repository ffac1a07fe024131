/*
 * Reacts to XMPP contact events for the messages activity. An updated contact posts code 2 so the
 * UI handler refreshes the list, both presence events make the owner update presence, and a
 * changed contact list is ignored.
 */
package com.valdadex.sip.messages;

import com.valdadex.sip.service.xmpp.ContactListener;
import com.valdadex.sip.service.xmpp.XmppContact;

final class XmppContactListener implements ContactListener {
	
	final MessagesActivity owner;
	
	private XmppContactListener(MessagesActivity activity) {
		this.owner = activity;
	}
	
	XmppContactListener(MessagesActivity activity, byte ignored) {
		this(activity);
	}

	@Override
	public final void onContactsChanged() {
		// do nothing
	}

	@Override
	public final void onContactUpdated(XmppContact contact) {
		// 2: refresh the list
		owner.uiHandler.sendEmptyMessage(2);
	}

	@Override
	public final void onPresenceChanged() {
		// Both a presence change and cleared presences refresh presence.
		owner.updatePresence();
	}

	@Override
	public final void onPresencesCleared() {
		owner.updatePresence();
	}
}
