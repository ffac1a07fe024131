/*
 * Turns message code 1, handled on this handler's thread, into a layout request on the preview's
 * listener; other codes are ignored, and nothing happens while the listener is null.
 */
package com.valdadex.sip.dialer.widget;

import android.os.Handler;
import android.os.Message;

final class CameraHandler extends Handler {

    CameraHandler(CameraPreview paramCameraPreview) {
        this.preview = paramCameraPreview;
    }

    public final void handleMessage(Message paramMessage) {
        switch (paramMessage.what) {
            case 1:
                if (this.preview.previewListener != null) {
                    this.preview.previewListener.requestLayout();
                }
                break;
            default:
                break;
        }
        super.handleMessage(paramMessage);
    }


    final CameraPreview preview;

}
