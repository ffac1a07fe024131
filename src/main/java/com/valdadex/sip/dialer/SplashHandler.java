/*
 * Closes the splash screen when it receives message code 0. Every message, handled or not, is then
 * passed on to the base Handler implementation.
 */
package com.valdadex.sip.dialer;

import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler {

	final SplashActivity activity;
	
	SplashHandler(SplashActivity activity) {
		this.activity = activity;
	}
	 
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			this.activity.finish();
			break;
		}
		super.handleMessage(message);
	}
}
