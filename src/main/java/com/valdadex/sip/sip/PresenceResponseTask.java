/*
 * Sends one subscription answer through the SIP service binder on PresenceManager's executor,
 * wrapping the URI in angle brackets so that u is sent as <u>. The returned status code is only
 * logged, and any exception is caught and logged.
 */
package com.valdadex.sip.sip;

import com.jalvatra.util.Log2;

final class PresenceResponseTask implements Runnable {

	private String uri;
	private boolean allow;

	public PresenceResponseTask(String uri, boolean allow) {
		this.uri = uri;
		this.allow = allow;
	}

	@Override
	public final void run()
	{
		int response = 0;
		try {
			String.format("SipPresenceManager sending presence subscription response: %s allow: %b", new Object[] {
				uri, Boolean.valueOf(allow)
			});
			Log2.ping();
			response = SipManager.getServiceBinder().sendPresenceSubscribeResponse(String.format("<%s>", new Object[] {
				uri
			}), allow);
			String.format("SipPresenceManager response send status: %d", new Object[] {
				Integer.valueOf(response)
			});
			Log2.ping();
		} catch(Exception exception) {
			Log2.inspect();
		}
	}
}
