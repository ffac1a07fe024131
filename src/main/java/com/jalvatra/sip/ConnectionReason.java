package com.jalvatra.sip;

/**
 * Why the manager counts as connected: the registration status code that made it so.
 */
public final class ConnectionReason {

	public final int statusCode;

	ConnectionReason(int statusCode) {
		this.statusCode = statusCode;
	}
}
