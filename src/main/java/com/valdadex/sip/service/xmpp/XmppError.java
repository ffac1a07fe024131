package com.valdadex.sip.service.xmpp;

/**
 * An XMPP error code: 0 unexpected, 2 connection, 3 server, 4 authentication, 6 already
 * connected, 7 not registered, 10 invalid account.
 */
public final class XmppError {

	private final int code;

	public XmppError(final int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	@Override
	public final String toString() {
		return String.format("XmppError(%d)", code);
	}
}
