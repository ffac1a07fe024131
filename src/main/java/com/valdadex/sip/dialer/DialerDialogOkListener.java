package com.valdadex.sip.dialer;

import android.content.DialogInterface;

final class DialerDialogOkListener implements DialogInterface.OnClickListener {

	final DialerActivity activity;
	
	DialerDialogOkListener(DialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.back();
	}
}
