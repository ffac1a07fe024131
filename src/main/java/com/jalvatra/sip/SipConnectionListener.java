package com.jalvatra.sip;

/**
 * Connection (registration) state of the manager and changes of its calls.
 */
public interface SipConnectionListener {

	public void onConnected(ConnectionReason reason);

	public void onConnecting();

	public void onDisconnected();

	public void onCallsUpdated();

	public void onCallStatusChanged(int callId, int statusCode);
}
