/*
 * Any click starts contact picking in the callback activity with code 2; the source listener uses
 * code 1.
 */
package com.valdadex.sip.dialer;

import android.view.View;

final class CallbackDestinationClickListener implements View.OnClickListener {

	final CallbackActivity activity;
	
	CallbackDestinationClickListener(CallbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		CallbackActivity.pickContact(this.activity, 2);
	}
}
