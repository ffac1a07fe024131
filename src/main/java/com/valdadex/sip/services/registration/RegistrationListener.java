/*
 * Receives registration status codes, as strings, forwarded from the SIP controller.
 */
package com.valdadex.sip.services.registration;

public interface RegistrationListener {
	public void onStatus(String statusCode);
}
