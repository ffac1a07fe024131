/*
 * Camera helper that opens the default camera and selects a camera through the "camera-id"
 * parameter, with 1 as the fallback id. Rotation is derived from that id alone, and setting the
 * display orientation does nothing.
 */
package com.valdadex.sip.dialer.widget;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.jalvatra.util.Log2;

public class LegacyCameraCompat extends CameraCompat {
    public void setDisplayOrientation(Camera camera, int degrees) {
    }

    /**
     * Falls back to 1 when the parameter cannot be read.
     */
    public int getCameraId(Camera paramCamera) {
        try {
            return paramCamera.getParameters().getInt("camera-id");
        } catch (Exception localException) {
        }
        return 1;
    }

    public int getOrientationOffset(Camera paramCamera) {
        // Id 1 falls out of the switch and returns 90; every other id gives 0.
        switch (getCameraId(paramCamera)) {
            default:
                return 0;
            case 1:
        }
        return 90;
    }

    public int getDisplayRotation(Activity paramActivity) {
        return 0;
    }

    public int getPreviewRotation(Activity activity, Camera camera, int displayRotation) {
        // For example, an offset of 90 with displayRotation 0 gives (90 - 0 + 360) % 360 = 90.
        return (getOrientationOffset(camera) - displayRotation + 360) % 360;
    }

    public Camera openCamera(int cameraId, int width, int height, int frameRate) {
        Camera localCamera = Camera.open();
        Camera.Parameters localParameters = localCamera.getParameters();
        localParameters.setPreviewFormat(ImageFormat.NV21);
        localParameters.setPreviewSize(width, height);
        localParameters.setPreviewFrameRate(frameRate);
        // Id 2 is written and read back; if the read-back value is not 2 or any call throws, id 1
        // is set instead.
        if (cameraId <= 0) {
            // Try camera 2 first and fall back to camera 1 if it is not accepted
            try {
                localParameters.set("camera-id", 2);
                localCamera.setParameters(localParameters);
                localParameters = localCamera.getParameters();
                if (localParameters.getInt("camera-id") != 2)
                    throw new Exception();
                Log2.verify();
            } catch (Exception localException) {
                localParameters.set("camera-id", 1);
                localCamera.setParameters(localParameters);
                Log2.verify();
            }
        } else {
            localParameters.set("camera-id", cameraId);
            localCamera.setParameters(localParameters);
        }
        return localCamera;
    }
}
