/*
 * Passes the message body of each MWI broadcast to its MwiHandler's onMessageWaiting. A broadcast
 * without the extra passes null.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

 final class MwiReceiver extends BroadcastReceiver {

	 final MwiHandler mwiHandler;
	 MwiReceiver(MwiHandler handler) {
		mwiHandler = handler;
	}

	 @Override
	 public final void onReceive(Context context, Intent intent)
	{
		String messages = intent.getStringExtra("EXTRA_MESSAGE_BODY");
		mwiHandler.onMessageWaiting(messages);
	}
}
