/*
 * Handles calling-screen messages on the handler's thread. The one handled code removes the
 * SipCall carried in the message from the activity, and any other code is ignored.
 */
package com.valdadex.sip.dialer;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.sip.SipCall;

final class CallingHandler extends Handler {

	final CallingActivity activity;
	
	CallingHandler(CallingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case CallingActivity.MSG_REMOVE_CALL:
			this.activity.removeCall((SipCall) message.obj);
			break;
		}
	}
}
