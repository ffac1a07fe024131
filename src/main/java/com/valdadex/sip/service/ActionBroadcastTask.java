/*
 * Packs a service and an action into a Runnable that sends the broadcast when it is run.
 */
package com.valdadex.sip.service;

import android.app.Service;
import android.content.Intent;

/**
 * Broadcasts the given action, limited to the application package.
 */
final class ActionBroadcastTask implements Runnable {

	private final Service service;
	private final String action;

	ActionBroadcastTask(Service service, String action) {
		this.service = service;
		this.action = action;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(action);
		// Setting the package keeps receivers in other apps from getting the intent.
		intent.setPackage(service.getPackageName());
		service.sendBroadcast(intent);
	}
}
