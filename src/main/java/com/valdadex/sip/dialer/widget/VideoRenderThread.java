/*
 * Plays incoming video onto a surface. It starts a VideoReceiver from the call's SDP file in the
 * cache directory, reads decoded frames into an int pixel buffer and draws them centered, rotated
 * and scaled to fit the view. The outer loop restarts the receiver after any start or read failure
 * until stopRendering sets the stopped flag. setSize, setRotation and the drawing code all lock on
 * the surface holder, so scale and rotation cannot change in the middle of a frame.
 */
package com.valdadex.sip.dialer.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalvatra.util.Log2;
import com.jalvatra.video.Video;
import com.jalvatra.video.VideoReceiver;

final class VideoRenderThread extends Thread {
    public VideoRenderThread(VideoView view, SurfaceHolder paramSurfaceHolder) {
        this.view = view;
        this.fps = 15;
        this.holder=paramSurfaceHolder;
        this.stopped = false;
    }

    /**
     * Both flags are volatile, so the render loop sees the change on its own thread.
     */
    public final void stopRendering() {
        if (this.decoder != null)
            this.decoder.stop();
        this.stopped = true;
        this.running = false;
    }

    public final void setSize(int width, int height) {
        synchronized (this.holder) {
            this.viewWidth = width;
            this.viewHeight = height;
            updateScale();
        }
    }

    public final void setRotation(int paramInt) {
        synchronized (this.holder) {
            // Java keeps the sign of the remainder, so the result lies between -359 and 0; for
            // example, device 90 with base 90 gives -180.
            this.rotation = ((-paramInt - this.baseRotation) % 360);
            String str = "VideoView: new rotation: " + paramInt + " calculated rotation: " + this.rotation;
            Log2.check();
            updateScale();
        }
    }

    // Fits the video frame into the view, taking the rotation into account
    private void updateScale() {
        int i;
        // At 0 or 180 degrees the frame's width lies along the view's width, and at 90 or 270
        // along its height. The scale first fits the width, then fits the height if the frame
        // would overflow. For example, with a 480x800 view and a 320x240 frame at -90, a scale of
        // 800 / 320 = 2.5 makes the frame 600 high across 480, so the scale drops to 480 / 240 =
        // 2.0.
        if (this.rotation % 180 == 0) {
            i = 1;
        } else {
            i = 0;
        }
        int j = i != 0 ? this.viewWidth : this.viewHeight;
        int m;
        if (i != 0) {
            m = this.viewHeight;
        } else {
            m = this.viewWidth;
        }
        this.scale = (1.0F * j / this.bitmapWidth);
        int k = m - (int) (this.scale * this.bitmapHeight);
        if (k < 0)
            this.scale = (m * 1.0F / this.bitmapHeight);
    }

    public final void run() {
        // Converts the display's Surface rotation constant into degrees as the base that
        // setRotation subtracts; setRotation(0) then applies it before the first frame.
        switch (CameraCompat.create().getDisplayRotation((Activity) this.view.getContext())) {
            case Surface.ROTATION_0:
                this.baseRotation = 0;
                break;
            case Surface.ROTATION_90:
                this.baseRotation = 90;
                break;
            case Surface.ROTATION_180:
                this.baseRotation = 180;
                break;
            case Surface.ROTATION_270:
                this.baseRotation = 270;
                break;
            default:
                this.baseRotation = 0;
                break;
        }
        String str = "VideoView: default rotation: " + this.baseRotation;
        Log2.check();
        setRotation(0);
        Paint localPaint = new Paint();
        localPaint.setColor(Color.WHITE);
        // Each pass of the outer loop is one receiver session, and a failed start retries after
        // only the 250 ms wait.
        while (!this.stopped) {
            this.decoder = Video.getInstance().getReceiver();
            int i = 0;
            long l1 = System.currentTimeMillis();
            this.running = true;
            try {
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException localInterruptedException) {
                }
                // The SDP file name is built from the call's id string.
                String path = this.view.getContext().getCacheDir() + "/video" + this.view.call.getIdString() + ".sdp";
                this.decoder.start(path);
                this.bitmapWidth = this.decoder.getWidth();
                this.bitmapHeight = this.decoder.getHeight();
                // The buffer holds one int per pixel, sized to the decoded frame; updateScale
                // needs the frame size, so the scale is recomputed here.
                this.pixels = new int[this.bitmapWidth * this.bitmapHeight];
                updateScale();
            } catch (Exception localException) {
                Log2.inspect();
                this.running = false;
                continue;
            }
            while (this.running) {
                if (this.stopped) {
                    this.running = false;
                    break;
                }
                Canvas canvas = null;
                try {
                    this.decoder.readFrame(this.pixels);
                    i++;
                    // Logs the playback rate once every fps (15) frames, measured since the last
                    // log.
                    if (i >= this.fps) {
                        long l5 = System.currentTimeMillis();
                        float f1 = i * 1000.0F / (float) (l5 - l1);
                        l1 = l5;
                        i = 0;
                        String fpsText = "VideoView: Play fps = " + f1;
                        Log2.verify();
                    }
                    // lockCanvas can return null, for instance when the surface is not valid; the
                    // frame is then read but not drawn.
                    canvas = this.holder.lockCanvas(null);
                    if (canvas != null) {
                        synchronized (this.holder) {
                            canvas.drawRGB(0, 0, 0);
                            canvas.save();
                            // Drawing around the view's center makes rotation and scaling pivot
                            // there, and the bitmap is offset by half its size so that it stays
                            // centered.
                            canvas.translate(this.viewWidth / 2, this.viewHeight / 2);
                            if (this.rotation != 0)
                                canvas.rotate(this.rotation, 0.0F, 0.0F);
                            canvas.scale(this.scale, this.scale);
                            canvas.drawBitmap(this.pixels, 0, this.bitmapWidth, -this.bitmapWidth / 2, -this.bitmapHeight / 2, this.bitmapWidth, this.bitmapHeight, false, null);
                            canvas.restore();
                            // clipRect is painted white over the video.
                            if (this.clipRect != null)
                                canvas.drawRect(this.clipRect, localPaint);
                        }
                    }
                } catch (Exception localException) {
                    Log2.inspect();
                    this.running = false;
                } finally {
                    if (canvas != null)
                        this.holder.unlockCanvasAndPost(canvas);
                }
            }
            // Frees the receiver and drops the buffer so the next session starts with its own
            // frame size.
            if (this.decoder != null) {
                this.decoder.free();
                this.decoder = null;
            }
            this.bitmapWidth = 0;
            this.bitmapHeight = 0;
            this.pixels = null;
        }
    }

    private int[] pixels;
    private final int fps;
    private int baseRotation;
    private int rotation;
    private int bitmapWidth;
    private int bitmapHeight;
    private int viewWidth;
    private SurfaceHolder holder;
    private int viewHeight;
    private float scale = 1.0F;
    private volatile boolean running;
    private volatile boolean stopped;
    private Rect clipRect;
    private VideoReceiver decoder;
    final VideoView view;

}
