/*
 * Checked exception that carries an XmppError. Its message is the error's text, for example
 * "XmppError(4)".
 */
package com.valdadex.sip.service.xmpp;

public final class XmppException extends Exception {

	private static final long serialVersionUID = 1L;

	private final XmppError error;

	public XmppException(final XmppError error) {
		super(String.valueOf(error));
		this.error = error;
	}

	public final XmppError getError() {
		return error;
	}
}
