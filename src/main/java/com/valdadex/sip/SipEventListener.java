/*
 * Reacts to SIP manager callbacks by starting the ringtone, refreshing the registration
 * notification and driving the application's registration retries. A failed registration is
 * retried by posting message 1 to the application's handler after a delay. A success cancels any
 * pending retry and resets the shared retryCount.
 */
package com.valdadex.sip;

import com.valdadex.sip.util.NotificationHelper;
import com.jalvatra.sip.SipCall;
import com.jalvatra.sip.SipManagerListener;
import com.jalvatra.util.Log2;

final class SipEventListener implements SipManagerListener {
	
	@Override
	public final void onCall(SipCall call) {
		Log2.verify();
		// Rings only for calls that nothing has handled yet.
		if (!call.isHandled()) {
			call.getNotifier().startRingtone();
		}
	}
	
	@Override
	public final void onOpen() {
		Log2.check();
        if (VippieApplication.isRegisterPossible()) {
            Log2.check();
            VippieApplication.registerAccount();
        }
        NotificationHelper.showRegistrationNotification(VippieApplication.appContext);
	}
	
	@Override
	public final void onStateChanged() {
        Log2.ping();
        NotificationHelper.showRegistrationNotification(VippieApplication.appContext);
	}
	
	@Override
	public final void onClose() {
        Log2.logDebug("SipManager.onClose");
        NotificationHelper.cancelNotifications(VippieApplication.appContext);
	}
	
	@Override
	public final void onRegistrationResult(int code, int lastRegistrationHttpCode) {
		String str = "SipManager.onRegistrationResult: " + code;
		Log2.ping();
			
		// Code 200 counts as success; code 0 goes to the default branch but triggers nothing.
		switch (code) {
			case 200:
		        VippieApplication.retryCount = 0;
		        VippieApplication.handler.removeMessages(1);
		        VippieApplication.dismissErrorDialog();
		        break;
		    default:
		    	if (code != 0) {
		            boolean hasInternet = VippieApplication.isInternetAvailable();
		            String logMsg = String.format("AutoReregister enabled: %b internet: %b invalidRegAttempts: %d", VippieApplication.sipEnabled, hasInternet,
		            		VippieApplication.retryCount);
		            Log2.check();
		            
		            if (VippieApplication.sipEnabled && hasInternet)
		            {
		            	int timeout = 30 * 1000;
		            	VippieApplication.retryCount++;
		            	// retry quickly for the first few attempts, then back off
		            	if (VippieApplication.retryCount <= 5) {
		            		timeout = 5 * 1000;
		            	}
		            	String msg = "Next registration attempt after: " + timeout;
		            	Log2.check();
		            	VippieApplication.handler.sendEmptyMessageDelayed(1, timeout);
		            }
		            else {
		            	// With registration disabled or no internet, pending retries are cancelled
		            	// instead of scheduled.
		            	VippieApplication.handler.removeMessages(1);
		            }
		    	}
		        break;
		}

		// The notification is refreshed only when this result differs from the previous one.
		if (lastRegistrationHttpCode != code) {
			NotificationHelper.showRegistrationNotification(VippieApplication.appContext);
		}
	}
	
}
