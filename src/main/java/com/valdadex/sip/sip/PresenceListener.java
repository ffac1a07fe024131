/*
 * Runs one-time setup on the first result after creation or reset(): initialize() then start(),
 * each in its own try, so start runs even if initialize throws; the flag then suppresses setup
 * until the next reset.
 */
package com.valdadex.sip.sip;

import com.jalvatra.sip.SipEventHandler;
import com.jalvatra.sip.SipResult;
import com.jalvatra.sip.SipSubscribe;
import com.jalvatra.util.Log2;

public final class PresenceListener extends SipEventHandler {

	private boolean started;

	@Override
	protected final void onSubscribe(final SipSubscribe subscribe) {
		super.onSubscribe(subscribe);
	}

	@Override
	protected final void reset() {
		started = false;
		super.reset();
	}

	@Override
	protected final void onResult(final SipResult result) {
		if (!started) {
			try {
				initialize();
			}
			catch (Exception e) {
				Log2.inspect();
			}

			try {
				start();
			}
			catch (Exception e) {
				Log2.inspect();
			}
		}
		started = true;

		super.onResult(result);
	}
}
