/*
 * Forwards media-state broadcasts to the SipCall whose id matches the call id in the intent
 * extras. Broadcasts for ids the call manager does not know are dropped without logging.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaStateReceiver extends BroadcastReceiver {

	final SipCallsManager callManager;
	MediaStateReceiver(SipCallsManager m) {
		this.callManager = m;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		int id = intent.getExtras().getInt("EXTRA_CALL_ID");
		int state = intent.getExtras().getInt("EXTRA_MEDIA_STATE");
		SipCall call = callManager.findCallById(id);
		if(call != null) {
			call.setMediaState(state);
		}
	}
}
