package com.valdadex.sip.service.xmpp;

/**
 * An XmppListener that does nothing, for listeners that want only some events; it also hears
 * the live roster of a new login.
 */
public abstract class RegistrationCallback implements XmppListener {

	public RegistrationCallback() {
	}

	/**
	 * The roster of the account's new login, which reports its changes from then on.
	 */
	public void onRegistered(XmppAccount account, ContactRoster roster) {
	}

	@Override
	public void onConnected(XmppAccount account) {
	}

	@Override
	public void onConnectionFailed(XmppAccount account, XmppError error) {
	}

	@Override
	public void onDisconnected(XmppAccount account) {
	}

	@Override
	public void onRosterRetrieved(XmppAccount account, ContactRoster roster) {
	}

	@Override
	public void onMessageSent(XmppAccount account, XmppMessage message) {
	}

	@Override
	public void onMessageReceived(XmppAccount account, XmppMessage message) {
	}

	@Override
	public void onPresenceChanged(XmppAccount account, XmppPresence presence) {
	}

	@Override
	public void onPresenceChanged(XmppAccount account, int presence, String status) {
	}

	@Override
	public void onError(XmppAccount account, int error, String errorMessage) {
	}

	@Override
	public void onContactAdded(XmppAccount account, XmppContact contact) {
	}

	@Override
	public void onContactDeleted(XmppAccount account, String jid) {
	}

	@Override
	public void onContactUpdated(XmppAccount account, XmppContact contact) {
	}

	@Override
	public void onSubscriptionRequest(XmppAccount account, String jidFrom) {
	}

	@Override
	public void onAvatarInfo(XmppAccount account, AvatarInfo avatarInfo) {
	}

	@Override
	public void onAvatarReceived(XmppAccount account, AvatarInfo avatarInfo, byte[] imageData) {
	}
}
