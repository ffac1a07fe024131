package com.valdadex.sip.service.xmpp;

/**
 * Changes of the stored XMPP contacts and their presences.
 */
public interface ContactListener {

	void onContactUpdated(XmppContact contact);

	void onContactsChanged();

	void onPresenceChanged();

	void onPresencesCleared();
}
