/*
 * Carries a contact photo to AudioContent: onBitmapLoaded, which may run off the UI thread, stores
 * a non-null bitmap in volatile fields and posts itself to the owner's handler, and run sets it on
 * the image view unless cancel came first.
 */
package com.valdadex.sip.dialer.widget;

import android.graphics.Bitmap;

import com.valdadex.sip.util.BitmapCallback;

final class AudioImageCallback implements BitmapCallback, Runnable {

	final AudioContent owner;

	private volatile boolean cancelled;

	private volatile Bitmap bitmap;

	private AudioImageCallback(AudioContent content) {

		super();

		owner = content;

	}

	AudioImageCallback(AudioContent content, byte unused) {

		this(content);

	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {

		if (!cancelled && bitmap != null) {

			this.bitmap = bitmap;

			owner.postToHandler(this);

		}

	}

	public void cancel() {

		cancelled = true;
		bitmap = null;

	}

	@Override
	public void run() {

		if (!cancelled) {

			owner.imageView.setImageBitmap(bitmap);

		}

	}
}
