/*
 * Any click starts contact picking in the callback activity with code 1; the destination listener
 * uses code 2.
 */
package com.valdadex.sip.dialer;

import android.view.View;

final class CallbackSourceClickListener implements View.OnClickListener {

	final CallbackActivity activity;
	
	CallbackSourceClickListener(CallbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		CallbackActivity.pickContact(this.activity, 1);
	}
}
