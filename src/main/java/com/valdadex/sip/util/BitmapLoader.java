/*
 * Produces the bitmap for a key; BitmapLoadTask catches anything it throws.
 */
package com.valdadex.sip.util;

import android.graphics.Bitmap;

public interface BitmapLoader {
	Bitmap loadBitmap(Object key);
}
