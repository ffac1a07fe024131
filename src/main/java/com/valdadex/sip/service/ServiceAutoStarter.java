/*
 * On any broadcast it receives, it marks the application running and reconnects, but only when
 * settings are enabled and both registration checks pass. Otherwise it only calls Log2.verify.
 */
package com.valdadex.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.config.SerialChecker;
import com.jalvatra.util.Log2;

public class ServiceAutoStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		Log2.verify();
		final SerialChecker settings = VippieApplication.getSettings();

		if (settings.isEnabled() && VippieApplication.isRegisterPossible() && VippieApplication.isAutoRegisterPossible()) {
			Log2.verify();
			// The running flag is set before reconnectIfNeeded is called.
			VippieApplication.setAppRunning(true);
			VippieApplication.reconnectIfNeeded();
		}
		else {
			Log2.verify();
		}
    }
}
