/*
 * Restarts the camera preview after an encoder failure: it releases the camera, waits 250 ms and
 * starts the preview on the same surface. It then clears the restarting flag whether or not the
 * start succeeded.
 */
package com.valdadex.sip.dialer.widget;

import com.jalvatra.util.Log2;

final class PreviewRestartTask implements Runnable {
    PreviewRestartTask(FramePreviewCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        Log2.check();
        this.callback.preview.releaseCamera();
        try {
            Thread.sleep(250L);
        } catch (InterruptedException localInterruptedException) {
        }
        this.callback.preview.startPreview(this.callback.preview.surfaceHolder);
        this.callback.preview.restarting = false;
    }

    final FramePreviewCallback callback;
}
