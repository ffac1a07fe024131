/*
 * Runs on PresenceManager's executor and publishes one status and text through the SIP service
 * binder. The account id returned is only logged, and any failure is caught and logged.
 */
package com.valdadex.sip.sip;

import com.jalvatra.util.Log2;

final class PresencePublishTask implements Runnable {

	 private int presenceStatus;
	 private String text;

	 public PresencePublishTask(int presenceStatus, String s) {
		this.presenceStatus = presenceStatus;
		text = s;
	}

	 @Override
	 public final void run()
	{
		int accountId = 0;
		try {
			accountId = SipManager.getServiceBinder().publishPresence(presenceStatus, text);
			String.format("SipPresenceManager - presence published (%d) status: %d text: %s", new Object[] {
				Integer.valueOf(accountId), Integer.valueOf(presenceStatus), text
			});
			Log2.ping();
		} catch(Exception exception) {
			Log2.inspect();
		}
	}
}
