/*
 * Callbacks for new calls, opening and closing, state changes and registration results.
 */
package com.jalvatra.sip;

public interface SipManagerListener {

	public void onCall(SipCall call);

	public void onOpen();

	public void onStateChanged();

	public void onClose();

	public void onRegistrationResult(int code, int lastCode);
}
