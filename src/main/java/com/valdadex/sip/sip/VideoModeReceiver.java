/*
 * Forwards video-mode broadcasts to the SipCall with the matching call id, reading the id and mode
 * from the intent extras. Broadcasts for ids the call manager does not know are ignored.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log2;

final class VideoModeReceiver extends BroadcastReceiver{

	final SipCallsManager callManager;
	VideoModeReceiver(SipCallsManager m) {
		this.callManager = m;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// getExtras() is used directly, so the broadcast must carry extras; a missing int extra
		// reads as 0.
		int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
		int videoMode = intent.getExtras().getInt("EXTRA_VIDEO_MODE");
		String message = "SipCallsManager: VideoModeReceiver: call id=" + callId + " videoMode=" + videoMode;
		Log2.verify();
		SipCall call = callManager.findCallById(callId);
		if(call != null) {
			call.setVideoMode(videoMode);
		}
	}
}
