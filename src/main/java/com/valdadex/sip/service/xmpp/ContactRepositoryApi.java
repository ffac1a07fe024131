package com.valdadex.sip.service.xmpp;

import android.graphics.Bitmap;

/**
 * The stored XMPP contacts with their presences and avatars.
 */
public interface ContactRepositoryApi {

	void addListener(ContactListener contactListener);

	void removeListener(ContactListener contactListener);

	XmppContact[] getContacts();

	/**
	 * Null when no contact has the jid.
	 */
	XmppContact getContact(String jid);

	XmppPresence getPresence(XmppContact contact);

	XmppPresence getPresenceByJid(String jid);

	Bitmap getAvatar(String jid);
}
