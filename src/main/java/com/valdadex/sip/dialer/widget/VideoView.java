/*
 * Surface for the remote video of one call. The surface callbacks drive a VideoRenderThread: one
 * is started at top priority when the surface is created, given each size change, and stopped when
 * the surface goes away or the call changes. An orientation listener is enabled at construction
 * when the device can detect orientation, and disabled on detach.
 */
package com.valdadex.sip.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvatra.sip.SipCall;
import com.jalvatra.util.Log2;

/**
 * SurfaceView for remote video.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	VideoRenderThread renderThread;

	SipCall call;

	private OrientationEventListener orientationListener;

	int orientation = 0;

	@Override
	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
		
		// Removing the callback keeps later surface events from starting a new render thread; the
		// running thread is stopped by VideoContent's own detach through stopRenderThread.
		getHolder().removeCallback(this);
		
		if(orientationListener != null){
			
			orientationListener.disable();
			orientationListener = null;
			
		}
		
	}

	public VideoView(Context context, AttributeSet attrs) {

		super(context, attrs);

		initOrientationListener();

	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		initOrientationListener();

	}

	private void initOrientationListener() {

		getHolder().addCallback(this);

		orientationListener = new VideoOrientationListener(this, getContext());

		if (orientationListener.canDetectOrientation()) {

			orientationListener.enable();

		} else {

			Log2.logDebug("VideoView: Orientation can not be detected");

		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		renderThread = new VideoRenderThread(this, getHolder());
		renderThread.setPriority(Thread.MAX_PRIORITY);
		renderThread.start();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		if (renderThread != null) {

			renderThread.setSize(width, height);

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		stopRenderThread();

	}

	/**
	 * Another call stops the remote video, and starts it again for the new call while the surface
	 * is there.
	 */
	public final void setCall(SipCall call) {

		if (this.call != call) {

			// A running render thread shows that the surface exists, so it is read before being
			// stopped; a null call leaves the video stopped.
			boolean surface = renderThread != null;

			stopRenderThread();

			this.call = call;

			if (surface && call != null) {

				surfaceCreated(getHolder());

			}

		}

	}

	public final void stopRenderThread() {

		if (renderThread != null) {

			renderThread.stopRendering();

			renderThread = null;

		}

	}

}
