/*
 * Applies callback-call events to the callback screen on the handler's thread, switching on the
 * codes posted by CallbackStatusListener. Code 1 sets raw status text, 2 and 3 show fixed status
 * strings, 4 resets the controls, and 5 shows an optional error and then resets.
 */
package com.valdadex.sip.dialer;

import android.os.Handler;
import android.os.Message;

import com.valdadex.sip.R;

final class CallbackHandler extends Handler {

	final CallbackActivity activity;
	
	CallbackHandler(CallbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch(message.what) {
			case 1:
				this.activity.statusText.setText((String) message.obj);
				break;
			case 2:
				CallbackActivity.showStatus(this.activity, R.string.callback_status_connected);
				break;
			case 3:
				CallbackActivity.showStatus(this.activity, R.string.callback_status_hang_up);
				break;
			case 4:
				CallbackActivity.resetControls(this.activity);
				break;
			case 5:
				String error = (String) message.obj;
				// A null error skips only the text update; the controls are still reset.
				if (error != null) {
					CallbackActivity.showStatusText(this.activity, error);
				}
				CallbackActivity.resetControls(this.activity);
				break;
		}
	}
}
