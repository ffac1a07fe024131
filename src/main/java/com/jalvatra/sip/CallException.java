/*
 * Checked exception for failed call commands, built from a message or from a cause.
 */
package com.jalvatra.sip;

public class CallException extends Exception {

	public CallException(String message) {
		super(message);
	}

	public CallException(Throwable cause) {
		super(cause);
	}
}
