/*
 * Checked exception of controller and call operations, with an optional message or cause.
 */
package com.jalvatra.sip;

public class SipException extends Exception {

	public SipException() {
		super();
	}

	public SipException(String message) {
		super(message);
	}

	public SipException(Throwable cause) {
		super(cause);
	}
}
