package com.jalvatra.callslog;

/**
 * One call or message of the calls log. Types: 0 incoming, 1 outgoing, 2 missed.
 */
public final class CallLogEntry {

	private final String number;
	private final int type;

	public CallLogEntry(String number, int type) {
		this.number = number;
		this.type = type;
	}

	public final String getNumber() {
		return number;
	}

	public final int getType() {
		return type;
	}
}
