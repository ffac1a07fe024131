/*
 * Hangs up the current callback call on a worker thread. It sends the hang-up command, stops and
 * drops the status poller, then fires onCallEnded; with no session it reports onCallError(null).
 */
package com.valdadex.sip.services.callback;

import com.jalvatra.util.Log2;

import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;

final class HangUpThread extends Thread {
	final CallbackClient client;
	HangUpThread(CallbackClient client) {
		this.client = client;
	}
	@Override
	public final void run() {
		URL url = this.client.buildHangUpUrl();
		if (url != null) {
			CallbackResponse localCallbackResponse = CallbackClient.parseResponse(url);
			String str = "Callback: HangUp: " + localCallbackResponse;
			Log2.verify();
						
			CallbackStatusPoller poller = this.client.statusPoller;
			if (poller != null) {
				poller.stop();
			}
			// guid is kept, so a later startCall with the same credentials reuses the session
			// through a connect request.
			this.client.statusPoller = null;

			Log2.ping();
			for (CallbackListener listener : (CopyOnWriteArraySet<CallbackListener>)this.client.listeners) {
				listener.onCallEnded();
			}
		} else  {
			Log2.ping();
			CallbackStatusPoller poller = this.client.statusPoller;
			if(poller != null) {
				poller.stop();
			}
			for (CallbackListener listener : (CopyOnWriteArraySet<CallbackListener>)this.client.listeners) {
				listener.onCallError(null);
			}
		}
	}
}
