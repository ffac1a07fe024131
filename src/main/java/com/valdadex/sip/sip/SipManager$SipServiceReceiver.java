/*
 * Forwards each SIP service broadcast action to the static handler that SipManager.startSipService
 * installs, as message code 0 with the action string as its object; with no handler set it only
 * logs.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log2;

public class SipManager$SipServiceReceiver extends BroadcastReceiver {

	/**
	 * The field is static so that receiver instances created by the system can reach the handler
	 * set by SipManager.
	 */
	public static Handler handler;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String debug = "SipManager service broadcast received: " + intent;
		Log2.check();
		
		if (handler != null) {
			Message msg = handler.obtainMessage(0, intent.getAction());
			handler.sendMessage(msg);
		} else {
			Log2.logDebug("SipManager: no bind handler set");
		}
	}
}
