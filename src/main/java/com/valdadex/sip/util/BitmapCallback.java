/*
 * Receives the bitmap, or placeholder, that BitmapLoadTask delivers after loading.
 */
package com.valdadex.sip.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapLoaded(Bitmap bitmap);
}
