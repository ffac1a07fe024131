/*
 * Dialog button handler for the dialer: the button it is attached to resets the dialer and then
 * opens the account-add screen or the browser.
 */
package com.valdadex.sip.dialer;

import android.content.DialogInterface;

final class DialerConfirmListener implements DialogInterface.OnClickListener {

	final DialerActivity activity;
	
	DialerConfirmListener(DialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		this.activity.resetDialer();
		this.activity.startAccountAddActivityOrBrowser();
	}
}
