/*
 * Forwards the outcome of the call-mode dialog to NativeCallmodeActivity: a tapped item picks
 * calling through the app or the native dialer, and dismissing the dialog cancels.
 */
package com.valdadex.sip.dialer;

import android.content.DialogInterface;

final class NativeCallmodeChoiceListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	final NativeCallmodeActivity activity;
	
	NativeCallmodeChoiceListener(NativeCallmodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 0 - call through the app, 1 - native call
		switch (which) {
		// Indices other than 0 and 1 do nothing.
		case 0:
			this.activity.callThroughApp();
			break;
		case 1:
			this.activity.callNative();
			break;
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.cancel();
	}
}
