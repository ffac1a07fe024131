package com.valdadex.sip.messages;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * Applies loaded threads (what 0, arg1 = type) and redraw requests (what 1) to MsgThreadsActivity
 * on the UI thread.
 */
final class MsgThreadsHandler extends Handler {

	final MsgThreadsActivity activity;

	MsgThreadsHandler(MsgThreadsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The list is gone once the activity is destroyed.
		if (activity.threadsList == null) {
			return;
		}
		switch (msg.what) {
			case 0:
				activity.threadsList.insertThreads(msg.arg1, (Vector) msg.obj);
				if (activity.threadsList.getThreadCount() > 0) {
					activity.hideEmptyView();
				} else {
					activity.showEmptyView();
				}
				break;
			case 1:
				activity.threadsList.refresh();
				break;
		}
	}
}
