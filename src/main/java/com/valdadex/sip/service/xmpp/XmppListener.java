package com.valdadex.sip.service.xmpp;

/**
 * Events of an XMPP account.
 */
public interface XmppListener {

	void onConnected(XmppAccount account);

	/**
	 * A connection that cannot be recovered failed with the error.
	 */
	void onConnectionFailed(XmppAccount account, XmppError error);

	void onDisconnected(XmppAccount account);

	void onRosterRetrieved(XmppAccount account, ContactRoster roster);

	void onMessageSent(XmppAccount account, XmppMessage message);

	void onMessageReceived(XmppAccount account, XmppMessage message);

	/**
	 * A contact's presence changed.
	 */
	void onPresenceChanged(XmppAccount account, XmppPresence presence);

	/**
	 * The account's own presence was sent.
	 */
	void onPresenceChanged(XmppAccount account, int presence, String status);

	void onError(XmppAccount account, int error, String errorMessage);

	void onContactAdded(XmppAccount account, XmppContact contact);

	void onContactDeleted(XmppAccount account, String jid);

	void onContactUpdated(XmppAccount account, XmppContact contact);

	void onSubscriptionRequest(XmppAccount account, String jidFrom);

	void onAvatarInfo(XmppAccount account, AvatarInfo avatarInfo);

	void onAvatarReceived(XmppAccount account, AvatarInfo avatarInfo, byte[] imageData);
}
