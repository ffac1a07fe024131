/*
 * Posts what 1 to the activity's handler for each of the four contact-store events. That handler
 * refreshes the thread list, so the redraw runs on the handler's thread whichever thread calls in.
 */
package com.valdadex.sip.messages;

import com.valdadex.sip.service.xmpp.ContactListener;
import com.valdadex.sip.service.xmpp.XmppContact;

/**
 * Redraws the thread list when roster names or presences change.
 */
final class ThreadsContactListener implements ContactListener {

	final MsgThreadsActivity owner;

	private ThreadsContactListener(MsgThreadsActivity activity) {
		this.owner = activity;
	}

	ThreadsContactListener(MsgThreadsActivity activity, byte ignored) {
		this(activity);
	}

	@Override
	public final void onContactUpdated(XmppContact contact) {
		// The contact itself is ignored; any update redraws the whole list.
		owner.handler.sendEmptyMessage(1);
	}

	@Override
	public final void onContactsChanged() {
		owner.handler.sendEmptyMessage(1);
	}

	@Override
	public final void onPresenceChanged() {
		owner.handler.sendEmptyMessage(1);
	}

	@Override
	public final void onPresencesCleared() {
		owner.handler.sendEmptyMessage(1);
	}
}
