/*
 * Bitmap-load callback that asks the contacts activity to refresh whenever an image arrives,
 * unless cancel() ran first; nothing resets the flag, so cancellation is one-way.
 */
package com.valdadex.sip.contacts;

import android.graphics.Bitmap;

import com.valdadex.sip.util.BitmapCallback;

final class AvatarLoadCallback implements BitmapCallback {

	private boolean cancelled;
	final ContactsActivity activity;
	
	private AvatarLoadCallback(ContactsActivity activity) {
		this.activity = activity;
	}

	AvatarLoadCallback(ContactsActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		if (!cancelled) {
			activity.onRefreshRequested();
		}
	}
	
	public final void cancel() {
		cancelled = true;
	}
}
