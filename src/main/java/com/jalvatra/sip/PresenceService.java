package com.jalvatra.sip;

/**
 * Presence of the contacts (subscriptions, watcher permissions) and of this account (publish).
 * The manager drives it through the on* lifecycle calls.
 */
public interface PresenceService {

	public Presence getPresence(SipUri uri);

	public void addListener(PresenceListener listener);

	public void removeListener(PresenceListener listener);

	public void publish(int presence, String text);

	public boolean isSubscribed(SipUri uri);

	public void setSubscription(SipUri uri, boolean subscribe);

	public SipUri[] getUrisByType(int permission);

	public void setPermission(SipUri uri, int permission);

	public int getSubscriptionCount();

	public void onPause();

	public void onServiceReady(SipController manager);

	public void onStart();

	public void onRefresh();

	public void onStateChanged(int newState, int oldState);

	public void onStop();
}
