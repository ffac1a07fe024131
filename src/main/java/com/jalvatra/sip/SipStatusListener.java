/*
 * Callbacks for a registration status code given as text and for messages.
 */
package com.jalvatra.sip;

public interface SipStatusListener {

	public void onRegistrationStatus(String code);

	public void onMessage(SipMessage message);
}
