/*
 * Feeds each camera preview frame to the preview's video encoder while its surface is ready, paces
 * delivery to the configured frame rate and logs the measured rate once per frameRate frames. An
 * encoder failure posts a single PreviewRestartTask, guarded by the preview's restarting flag. The
 * frame count and window start are static fields on CameraPreview.
 */
package com.valdadex.sip.dialer.widget;

import android.hardware.Camera;
import android.os.Handler;

import com.jalvatra.util.Log2;

final class FramePreviewCallback implements Camera.PreviewCallback {
    FramePreviewCallback(CameraPreview paramCameraPreview) {
        this.preview = paramCameraPreview;
    }

    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (this.preview.surfaceReady) {
            // A zero timestamp marks the start of a new measuring window.
            if (CameraPreview.frameTimestamp == 0L)
                CameraPreview.frameTimestamp = System.currentTimeMillis();
            try {
                this.preview.videoEncoder.writeFrame(data, data.length);
            } catch (Exception localException) {
                // The flag stops repeated failures from posting more restarts until the task
                // clears it.
                if ((this.preview.surfaceReady) && (!this.preview.restarting)) {
                    this.preview.restarting = true;
                    new Handler().post(new PreviewRestartTask(this));
                }
            }
            CameraPreview.frameCount = 1 + CameraPreview.frameCount;
            long l1 = System.currentTimeMillis();
            // Throttle to the configured frame rate
            long l2 = 1000 / this.preview.frameRate * CameraPreview.frameCount - (l1 - CameraPreview.frameTimestamp);
            if (l2 > 0L) {
                try {
                    Thread.sleep(l2);
                } catch (InterruptedException localInterruptedException) {
                }
            }
            if (CameraPreview.frameCount >= this.preview.frameRate) {
                float f = 1000.0F * CameraPreview.frameCount / (float) (l1 - CameraPreview.frameTimestamp);
                CameraPreview.frameTimestamp = l1;
                CameraPreview.frameCount = 0;
                String str = "CameraPreview: Record fps = " + f;
                Log2.verify();
            }
        }
        // Returns the buffer to the camera's queue so it can be filled again, even when the frame
        // was skipped.
        camera.addCallbackBuffer(data);
    }


    final CameraPreview preview;
}
