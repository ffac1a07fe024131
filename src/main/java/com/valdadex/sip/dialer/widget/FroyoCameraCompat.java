/*
 * Adds setting the preview display orientation and reading the display rotation on top of
 * LegacyCameraCompat. getDisplayRotation returns the Surface rotation constant, not degrees.
 */
package com.valdadex.sip.dialer.widget;

import android.app.Activity;
import android.hardware.Camera;

public class FroyoCameraCompat extends LegacyCameraCompat {
    public final void setDisplayOrientation(Camera camera, int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    public final int getDisplayRotation(Activity paramActivity) {
        return paramActivity.getWindowManager().getDefaultDisplay().getRotation();
    }
}
