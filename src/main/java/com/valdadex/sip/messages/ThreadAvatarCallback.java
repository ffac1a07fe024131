package com.valdadex.sip.messages;

import android.graphics.Bitmap;

import com.valdadex.sip.util.BitmapCallback;

/**
 * Redraws the thread list once an avatar has loaded; after dispose() loads are ignored.
 */
final class ThreadAvatarCallback implements BitmapCallback {

	private volatile boolean disposed;
	final MsgThreadsActivity owner;

	private ThreadAvatarCallback(MsgThreadsActivity activity) {
		this.owner = activity;
	}

	ThreadAvatarCallback(MsgThreadsActivity activity, byte ignored) {
		this(activity);
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		// Runs on the image worker thread.
		if (!disposed) {
			owner.handler.sendEmptyMessage(1);
		}
	}

	final void dispose() {
		disposed = true;
	}
}
