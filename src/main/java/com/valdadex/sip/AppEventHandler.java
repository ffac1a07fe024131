/*
 * Runs application lifecycle messages on the looper it is given: code 1 calls openSipManager and
 * then connectXmpp, code 2 calls unregisterAccount, and any other code is ignored.
 */
package com.valdadex.sip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AppEventHandler extends Handler {
    public AppEventHandler(Looper looper) {
        super(looper);
    }


    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
	        case 1: // application start
	            VippieApplication.openSipManager();
	            VippieApplication.connectXmpp();
	            break;
	        case 2: // application close
	        	VippieApplication.unregisterAccount();
	            break;
        }
    }
}
