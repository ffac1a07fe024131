/*
 * Forwards registration status text to the dialer's handler as message code 5, which DialerHandler
 * shows after the account-state label.
 */
package com.valdadex.sip.dialer;

import com.valdadex.sip.services.registration.RegistrationListener;

final class DialerAccountListener implements RegistrationListener {

	final DialerActivity activity;
	
	DialerAccountListener(DialerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStatus(String message) {
		this.activity.handler.sendMessage(this.activity.handler.obtainMessage(5, message));
	}
}
