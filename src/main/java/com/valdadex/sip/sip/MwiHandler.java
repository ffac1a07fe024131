/*
 * Ties a message-waiting receiver to the handler's lifecycle. onStart registers it for the
 * com.valdadex.sip.MWI action, and onStop unregisters it while ignoring the exception Android
 * throws when it is not registered.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.jalvatra.sip.BaseMwiHandler;
import com.jalvatra.sip.SipController;

public final class MwiHandler extends BaseMwiHandler {

	 Context context;
	 private BroadcastReceiver mwiReceiver = new MwiReceiver(this);

	protected MwiHandler(Context context) {
		this.context = context;
	}

	@Override
	protected final void onStart(SipController manager) {
		super.onStart(manager);
		context.registerReceiver(mwiReceiver, new IntentFilter("com.valdadex.sip.MWI"));
	}

	@Override
	protected final void onStop() {
		super.onStop();
		try {
			context.unregisterReceiver(mwiReceiver);
		} catch(Exception e) {
		}
	}
}
