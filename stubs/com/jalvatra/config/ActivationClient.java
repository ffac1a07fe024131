/*
 * Stand-in for the maker's activation (licence) service, which can't be had here.
 * It refuses every serial.
 */
package com.jalvatra.config;

import java.io.IOException;

public final class ActivationClient {

	private ActivationClient() {
	}

	public static boolean activate(String serial) throws IOException {
		return false;
	}
}
