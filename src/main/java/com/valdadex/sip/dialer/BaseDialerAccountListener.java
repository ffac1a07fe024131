/*
 * Forwards each of the three SIP account callbacks unchanged to the method of the same name on the
 * dialer activity it was built with.
 */
package com.valdadex.sip.dialer;

import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipAccountListener;

final class BaseDialerAccountListener implements SipAccountListener {

	final BaseDialerActivity activity;
	
	BaseDialerAccountListener(BaseDialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onSignalChanged(int level, int numberOfBars) {
		this.activity.onSignalChanged(level, numberOfBars);
	}

	@Override
	public final void onAccountChanged(SipAccount account) {
		this.activity.onAccountChanged(account);
	}

	@Override
	public final void onSettingsChanged() {
		this.activity.onSettingsChanged();
	}
}
