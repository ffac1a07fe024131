package com.valdadex.sip.util;

import android.graphics.Bitmap;

import com.jalvatra.util.Log2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds loaded bitmaps by key in a map guarded by its own lock and loads missing ones in the
 * background with BitmapLoadTask, which reads loader and placeholderBitmap from here.
 */
public final class ImageCache implements BitmapCache {

	private final Map cache = new HashMap();
	/**
	 * One thread runs tasks in submission order, so a second request for a key already queued
	 * finds the first result cached.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	BitmapLoader loader;
	Bitmap placeholderBitmap;

	public ImageCache(final BitmapLoader loader) {
		this.loader = loader;
	}

	public final void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	/**
	 * A hit returns the bitmap at once, possibly null after a failed load, and never calls the
	 * callback; a miss queues a task and returns null, and the callback later gets the result on
	 * the worker thread.
	 */
	public final Bitmap loadBitmap(final Object key, final BitmapCallback callback) {
		Bitmap result = null;
		BitmapHolder holder = getCachedEntry(key);
		if (holder != null) {
			result = holder.bitmap;
		}
		else {
			final BitmapLoadTask runnable = new BitmapLoadTask(this, key, callback);
			try {
				executor.submit(runnable);
			}
			catch (Exception e) {
				Log2.probe();
			}
		}
		return result;
	}

	protected final BitmapHolder getCachedEntry(final Object key) {
		final BitmapHolder result;
		synchronized (cache) {
			result = (BitmapHolder) cache.get(key);
		}
		return result;
	}

	protected final void putCachedEntry(final Object key, final BitmapHolder holder) {
		synchronized (cache) {
			cache.put(key, holder);
		}
	}
}
