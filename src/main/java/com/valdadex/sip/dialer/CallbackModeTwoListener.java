package com.valdadex.sip.dialer;

import android.view.View;

final class CallbackModeTwoListener implements View.OnClickListener {

	final CallbackActivity activity;
	
	CallbackModeTwoListener(CallbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		CallbackActivity.pickContact(this.activity, 2);
	}
}
