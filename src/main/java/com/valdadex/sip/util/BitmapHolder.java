/*
 * Cache entry wrapping a bitmap, so a failed null load can still be cached.
 */
package com.valdadex.sip.util;

import android.graphics.Bitmap;

final class BitmapHolder {

	public Bitmap bitmap;

	public BitmapHolder(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
