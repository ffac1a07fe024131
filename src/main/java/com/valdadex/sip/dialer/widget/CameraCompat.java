/*
 * Picks a camera helper by platform level: SDK 7 and below get LegacyCameraCompat, 8 gets
 * FroyoCameraCompat and later levels get GingerbreadCameraCompat. Subclasses open the camera with
 * a preview size and rate and work out the camera id and rotations.
 */
package com.valdadex.sip.dialer.widget;

import android.app.Activity;
import android.hardware.Camera;

import com.valdadex.sip.util.DeviceInfo;

public abstract class CameraCompat {
    public abstract Camera openCamera(int cameraId, int width, int height, int frameRate);

    public abstract void setDisplayOrientation(Camera camera, int degrees);

    /**
     * Each call returns a new instance, so any state openCamera keeps is seen only by that same
     * instance.
     */
    public static CameraCompat create() {
        int i = DeviceInfo.getSdkVersion();
        if (i <= 7)
            return new LegacyCameraCompat();
        if (i <= 8)
            return new FroyoCameraCompat();
        return new GingerbreadCameraCompat();
    }

    protected CameraCompat() {
    }


    public abstract int getDisplayRotation(Activity paramActivity);

    public abstract int getPreviewRotation(Activity activity, Camera camera, int displayRotation);

    public abstract int getCameraId(Camera paramCamera);
}
