/*
 * The background exit choice just goes back through the activity's onBackPressed and never touches
 * the SIP account.
 */
package com.valdadex.sip.dialer;

import android.content.DialogInterface;

final class DialerExitBackgroundListener implements DialogInterface.OnClickListener {

	final DialerActivity activity;
	
	DialerExitBackgroundListener(DialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.back();
	}
}
