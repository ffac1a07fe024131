package com.valdadex.sip.dialer.widget;

import android.app.Activity;
import android.hardware.Camera;

import com.valdadex.sip.util.DeviceInfo;

/**
 * Chooses the implementation by SDK version: 7 or lower gets legacy, 8 gets Froyo, and 9 or higher
 * gets Gingerbread.
 */
public abstract class CameraCompat {
    /**
     * Arguments are the camera id (0 or less picks one automatically), the preview width, the
     * preview height and the frame rate.
     */
    public abstract Camera openCamera(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

    public abstract void setDisplayOrientation(Camera paramCamera, int paramInt);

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

    public abstract int getPreviewRotation(Activity paramActivity, Camera paramCamera, int paramInt);

    public abstract int getCameraId(Camera paramCamera);
}
