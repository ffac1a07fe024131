/*
 * Refreshes the dialer's contact list each time a contact photo finishes loading, until markDone
 * is called. After that, loaded bitmaps no longer trigger a refresh.
 */
package com.valdadex.sip.dialer;

import android.graphics.Bitmap;

import com.valdadex.sip.util.BitmapCallback;

final class DialerBitmapListener implements BitmapCallback {

    /**
     * Once markDone sets this, it stays true; no method here clears it.
     */
    private boolean done = false;

    final DialerActivity activity;

    private DialerBitmapListener(DialerActivity activity) {
        this.activity = activity;
    }

    // Package-visible constructor for the owning activity
    DialerBitmapListener(DialerActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (!this.done) {
            // The whole list is refreshed instead of the single row that owns the bitmap.
            this.activity.refreshList(false);
        }
    }

    public final void markDone() {
        this.done = true;
    }
}
