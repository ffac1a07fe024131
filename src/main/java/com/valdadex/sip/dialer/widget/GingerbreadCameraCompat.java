/*
 * Opens cameras by index through CameraInfo and computes preview rotation from each camera's
 * mounting orientation and facing. openCamera stores the chosen index, and getCameraId,
 * getPreviewRotation and getOrientationOffset read it, so they describe only the camera last
 * opened by this instance.
 */
package com.valdadex.sip.dialer.widget;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;

public final class GingerbreadCameraCompat extends FroyoCameraCompat {
    public final Camera openCamera(int cameraId, int width, int height, int frameRate) {
        // Ids above zero are one-based, so id 2 opens index 1. If no front camera exists, the
        // stored index keeps its earlier value, which is initially 0.
        if (cameraId <= 0) {
            // Pick the last front-facing camera
            Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
            int k = Camera.getNumberOfCameras();
            for (int m = 0; m < k; m++) {
                Camera.getCameraInfo(m, localCameraInfo);
                if (localCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    this.cameraIndex = m;
            }
        } else {
            this.cameraIndex = cameraId - 1;
        }
        Camera localCamera = Camera.open(this.cameraIndex);
        Camera.Parameters localParameters = localCamera.getParameters();
        localParameters.setPreviewFormat(ImageFormat.NV21);
        localParameters.setPreviewSize(width, height);
        localParameters.setPreviewFrameRate(frameRate);
        localCamera.setParameters(localParameters);
        return localCamera;
    }

    public final int getCameraId(Camera paramCamera) {
        // Converts the stored index back to the one-based id that openCamera accepts.
        return 1 + this.cameraIndex;
    }

    /**
     * The displayRotation argument is not used; the rotation is read from the activity's display
     * instead.
     */
    public final int getPreviewRotation(Activity activity, Camera camera, int displayRotation) {
        Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraIndex, localCameraInfo);
        int j;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            default:
                j = 0;
                break;
            case Surface.ROTATION_90:
                j = 90;
                break;
            case Surface.ROTATION_180:
                j = 180;
                break;
            case Surface.ROTATION_270:
                j = 270;
        }
        // Front cameras use the negated sum: orientation 270 on a display turned 90 gives (360 -
        // 0) % 360 = 0. Back cameras subtract instead: orientation 90 at rotation 0 gives 90.
        if (localCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (j + localCameraInfo.orientation) % 360) % 360;
        return (localCameraInfo.orientation - j + 360) % 360;
    }

    public final int getOrientationOffset(Camera paramCamera) {
        Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraIndex, localCameraInfo);
        return localCameraInfo.orientation;
    }

    private int cameraIndex = 0;
}
