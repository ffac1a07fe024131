/*
 * Snaps device orientation readings to 0, 90 or 270 degrees and passes each change to the video
 * view's render thread, when one exists.
 */
package com.valdadex.sip.dialer.widget;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class VideoOrientationListener extends OrientationEventListener {
    VideoOrientationListener(VideoView view, Context paramContext) {
        super(paramContext, SensorManager.SENSOR_DELAY_NORMAL);
        this.view = view;
    }

    public final void onOrientationChanged(int paramInt) {
        int i = this.view.orientation;
        // Negative readings mean the orientation is unknown, as with a device lying flat, and are
        // ignored.
        if (paramInt >= 0) {
            // Each target has a 15 degree window on either side, and readings outside all of them,
            // including those near 180, keep the current value. For example, 80 gives 90, while 50
            // changes nothing.
            if ((paramInt > 345) || (paramInt < 15)) {
                i = 0;
            } else if ((paramInt > 75) && (paramInt < 105)) {
                i = 90;
            } else if ((paramInt > 255) && (paramInt < 285)) {
                i = 270;
            }
            if (i != this.view.orientation) {
                this.view.orientation = i;
                if (this.view.renderThread != null)
                    this.view.renderThread.setRotation(this.view.orientation);
            }
        }
    }

    final VideoView view;
}
