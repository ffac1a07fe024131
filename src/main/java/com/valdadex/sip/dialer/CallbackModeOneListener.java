package com.valdadex.sip.dialer;

import android.view.View;

final class CallbackModeOneListener implements View.OnClickListener {

	final CallbackActivity activity;
	
	CallbackModeOneListener(CallbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		CallbackActivity.pickContact(this.activity, 1);
	}
}
