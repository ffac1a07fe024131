/*
 * Sets the dialer status bar's registration label from the activity's state, testing registered
 * first, then registering, and otherwise showing not registered.
 */
package com.valdadex.sip.dialer;

import com.valdadex.sip.R;

final class DialerRegistrationStatusRunnable implements Runnable {

	final DialerActivity activity;
	
	DialerRegistrationStatusRunnable(DialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if(this.activity.isRegistered()) {
			this.activity.statusView.setRegisterStatus(R.string.account_registered);
		} else {
			// Both non-registered states clear the free-text status line that message code 5 sets;
			// the registered state leaves it as it is.
			if(this.activity.isRegistering()) {
				this.activity.statusView.setStatus(null);
				this.activity.statusView.setRegisterStatus(R.string.account_trying_register);
			} else {
				this.activity.statusView.setStatus(null);
				this.activity.statusView.setRegisterStatus(R.string.account_not_registered);
			}
		}
	}
}
