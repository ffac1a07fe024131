/*
 * Polls the callback service for a status code about once a second and notifies the client only
 * when the code changes. The loop ends when stop is called, when the client has no status URL, or
 * when the thread is interrupted.
 */
package com.valdadex.sip.services.callback;

import java.net.URL;

final class CallbackStatusPoller implements Runnable {

	final CallbackClient client;
	/**
	 * Volatile because stop is called from another thread than the one running the loop.
	 */
	private volatile boolean running = true;
	/**
	 * Starts at 0, so a first response with code 0 is not reported. Codes 1, 1, 3 give two
	 * notifications, for 1 and for 3.
	 */
	private int lastCode;

	private CallbackStatusPoller(CallbackClient client) {
		this.client = client;
	}

	CallbackStatusPoller(CallbackClient client, byte unused) {
		this(client);
	}

	final void stop() {
		running = false;
	}

	@Override
	public final void run() {
		while (running) {
			URL url = client.buildStatusUrl();
			if (url == null) {
				break;
			}
			CallbackResponse response = CallbackClient.parseResponse(url);
			// running is checked again after the request, so a stop during a slow request
			// suppresses the late notification.
			if (running && response != null && response.code != lastCode) {
				lastCode = response.code;
				CallbackClient.notifyStatusChanged(client, response.code,
						CallbackStatusMessages.getStatusMessage(response.code));
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
