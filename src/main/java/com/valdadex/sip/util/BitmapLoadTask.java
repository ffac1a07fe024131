/*
 * Loads one key's bitmap on ImageCache's executor, caches the outcome and hands it to the callback
 * on that worker thread.
 */
package com.valdadex.sip.util;

import android.graphics.Bitmap;

import com.jalvatra.util.Log2;

final class BitmapLoadTask implements Runnable {

	final ImageCache owner;
	private Object key;
	private BitmapCallback callback;

	public BitmapLoadTask(final ImageCache owner, final Object key, final BitmapCallback callback) {
		this.owner = owner;
		this.key = key;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Rechecked because an earlier queued task for the key may have filled the cache, and then
		// no second load happens.
		BitmapHolder holder = owner.getCachedEntry(key);
		if (holder == null) {
			final Bitmap bitmap = loadFromSource();
			{
				// A null from a failed load is cached too, so the key is not retried until
				// clearCache.
				holder = new BitmapHolder(bitmap);
				owner.putCachedEntry(key, holder);
			}
		}
		if (callback != null) {
			Bitmap bitmap = holder.bitmap;
			if (bitmap == null) {
				bitmap = owner.placeholderBitmap;
			}
			callback.onBitmapLoaded(bitmap);
		}
	}

	private Bitmap loadFromSource() {
		Bitmap result;
		try {
			result = owner.loader.loadBitmap(key);
		}
		catch (Throwable e) {
			Log2.logError(String.format("Error while loading bitmap: %s", e));
			result = null;
		}
		return result;
	}
}
