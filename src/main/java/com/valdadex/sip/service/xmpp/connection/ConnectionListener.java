package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.AvatarInfo;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppMessage;

/**
 * Connection listener interface
 *
 */
public interface ConnectionListener {

	/**
	 * Called when the connection is opened
	 * @param session
	 * the session
	 */
	void onConnect(XmppSession session);
	
	/**
	 * Called when an error occurs
	 * @param session
	 * the session
	 * @param error
	 * the error
	 */
	void onError(XmppSession session, XmppError error);
	
	/**
	 * Called when a new message is received
	 * @param session
	 * the session
	 * @param message
	 * the message
	 */
	void onMessage(XmppSession session, XmppMessage message);
	
	/**
	 * Called when a subscription request is received
	 * @param session
	 * the session
	 * @param from
	 * the jid that asks to subscribe
	 */
	void onSubscriptionRequest(XmppSession session, String from);
	
	/**
	 * Called when an avatar is received
	 * @param session
	 * the session
	 * @param avatar
	 * the avatar
	 * @param data
	 * the avatar data
	 */
	void onAvatar(XmppSession session, AvatarInfo avatar, byte[] data);
	
	/**
	 * Called when a contact announces its avatar
	 * @param session
	 * the session
	 * @param avatarInfo
	 * the contact's avatar info
	 */
	void onAvatarInfo(XmppSession session, AvatarInfo avatarInfo);
}
