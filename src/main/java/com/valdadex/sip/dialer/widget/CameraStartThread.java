package com.valdadex.sip.dialer.widget;

final class CameraStartThread extends Thread {
    CameraStartThread(CameraPreview paramCameraPreview) {
        this.preview = paramCameraPreview;
    }

    /**
     * Attempts follow each other without delay. CameraPreview.onPreviewStarted runs only after a
     * successful start.
     */
    public final void run() {
        // Up to three attempts to start the preview
        for (int i = 0; i < 3; i++) {
            if (this.preview.startPreview(this.preview.surfaceHolder)) {
                this.preview.onPreviewStarted();
                break;
            }
        }
    }

    final CameraPreview preview;
}
