/*
 * Ends the callback session on a worker thread. It sends the end command, clears guid whatever the
 * reply, stops polling and fires onCallFinished; with no session it stops polling and reports
 * onCallError(null).
 */
package com.valdadex.sip.services.callback;

import com.jalvatra.util.Log2;

import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;

final class EndCallThread extends Thread {
	final CallbackClient client;
	EndCallThread(CallbackClient client) {
		this.client = client;		
	}
	@Override
	public final void run() {
		URL url = this.client.buildEndUrl();
		if (url != null) {
			CallbackResponse localCallbackResponse = CallbackClient.parseResponse(url);

			String str = "Callback: End: " + localCallbackResponse;
			Log2.verify();
			
			// Clearing guid makes isActive false and forces the next startCall to log in again.
			this.client.guid = null;
			
			Log2.ping();
			CallbackStatusPoller poller = this.client.statusPoller;
			if(poller != null) {
				poller.stop();
			}
			for (CallbackListener listener : (CopyOnWriteArraySet<CallbackListener>)this.client.listeners) {
				listener.onCallFinished();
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
