/*
 * Checked error PjsipManager raises when a native call reports failure.
 */
package com.valdadex.sip.service.pjsip;

public final class PjsipException extends Exception {

	public PjsipException() {
		super();
	}

	public PjsipException(String detailMessage) {
		super(detailMessage);
	}
}
