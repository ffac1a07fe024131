/*
 * Base listener whose callbacks do nothing. Subclasses may override onConnect and onError. The
 * message, subscription and avatar callbacks are final, so subclasses always ignore those events.
 */
package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.AvatarInfo;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppMessage;

/**
 * Simple listener adapter
 *
 */
public class ListenerAdapter implements ConnectionListener {

	/**
	 * Non-final, so StateListener can react to connection events.
	 */
	@Override
	public void onConnect(XmppSession session) {
		
	}

	@Override
	public void onError(XmppSession session, XmppError error) {
		
	}

	@Override
	public final void onMessage(XmppSession session, XmppMessage message) {
		
	}

	@Override
	public final void onSubscriptionRequest(XmppSession session, String from) {
		
	}

	@Override
	public final void onAvatar(XmppSession session, AvatarInfo avatar, byte[] data) {
		
	}

	@Override
	public final void onAvatarInfo(XmppSession session, AvatarInfo avatarInfo) {
		
	}

	
	
}
