/*
 * Shows the local camera in a small surface and feeds its frames to the video sender of the
 * current call. setCall and surfaceCreated start the camera on a CameraStartThread only when both
 * a surface holder and a call exist; startPreview opens the camera with the configured resolution
 * and frame rate, starts the sender and registers a buffered preview callback. Losing the surface
 * or switching the call goes through releaseCamera, which stops the preview and the sender.
 */
package com.valdadex.sip.dialer.widget;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.util.DeviceInfo;
import com.jalvatra.settings.Resolution;
import com.jalvatra.config.SerialChecker;
import com.jalvatra.sip.SipCall;
import com.jalvatra.util.Log2;
import com.jalvatra.video.Video;
import com.jalvatra.video.VideoSender;

/**
 * Camera preview.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Handler handler = new CameraHandler(this);

	private Camera camera = null;

	/**
	 * Passed to openCamera as the requested camera, then replaced by the id the opened camera
	 * reports.
	 */
	int cameraId = 0;

	private int displayRotation = 0;

	int cameraRotation = 0;

	private int previewWidth = 4;

	private int previewHeight = 3;

	private int measuredWidth = 0;

	private int measuredHeight = 0;

	int frameRate;

	private SipCall call;

	boolean previewActive = false;

	boolean surfaceReady = false;

	boolean restarting = false;

	SurfaceHolder surfaceHolder;

	LayoutListener previewListener;

	VideoSender videoEncoder;

	public CameraPreview(Context context, AttributeSet attrs) {

		super(context, attrs);

		setup();

	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		setup();

	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		if (camera != null) {

			camera.setErrorCallback(null);
			camera.setPreviewCallback(null);
			camera.setPreviewCallbackWithBuffer(null);
			camera = null;

		}

		call = null;
		previewListener = null;

	}

	private void setup() {

		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		CameraCompat compat = CameraCompat.create();

		// display rotation constant to degrees
		int degrees;

		switch (compat.getDisplayRotation((Activity) getContext())) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			degrees = 0;
			break;
		}

		displayRotation = degrees;

		// The starting rotation undoes the display's turn, e.g. 90 gives 270 and 0 gives 0;
		// startPreview later replaces it with the value CameraCompat computes.
		cameraRotation = (360 - displayRotation) % 360;

		Log2.check();

	}

	/**
	 * Another call stops the camera, and starts it again for the new call once the surface is
	 * there.
	 */
	public final void setCall(SipCall call) {

		if (this.call != call) {

			surfaceReady = false;

			releaseCamera();

			this.call = call;

			surfaceCreated(surfaceHolder);

		}

	}

	public final void clearListener() {

		previewListener = null;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Computed once: later measure passes reuse the first size even after startPreview changes
		// the preview dimensions. Example with the default 4:3 and an offer of 700x200: width 300,
		// height 225 exceeds 200, so height becomes 200 and width 266.
		if (measuredWidth == 0 || measuredHeight == 0) {

			int requestedWidth = MeasureSpec.getSize(widthMeasureSpec);
			int requestedHeight = MeasureSpec.getSize(heightMeasureSpec);

			measuredWidth = requestedWidth * 3 / 7;
			measuredHeight = measuredWidth * previewHeight / previewWidth;

			if (measuredHeight > requestedHeight) {

				measuredHeight = requestedHeight;
				measuredWidth = measuredHeight * previewWidth / previewHeight;

			}

		}

		String message = "CameraPreview: onMeasure: w=" + measuredWidth + " h=" + measuredHeight;

		Log2.check();

		setMeasuredDimension(measuredWidth, measuredHeight);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		surfaceHolder = holder;

		if (surfaceHolder != null && this.call != null) {

			new CameraStartThread(this).start();

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Clearing the holder keeps a later setCall from starting the camera without a surface.
		surfaceHolder = null;

		surfaceReady = false;

		releaseCamera();

	}

	final boolean startPreview(SurfaceHolder holder) {

		boolean success = true;

		try {

			videoEncoder = Video.getInstance().getSender();

			SerialChecker settings = VippieApplication.getSettings();

			frameRate = settings.getFrameRate();

			Resolution resolution = settings.getResolution();
			previewWidth = resolution.width;
			previewHeight = resolution.height;

			// setup video bitrate
			int videoBitrate = settings.getBitRate();

			CameraCompat compat = CameraCompat.create();

			camera = compat.openCamera(cameraId, previewWidth, previewHeight, frameRate);

			cameraId = compat.getCameraId(camera);

			cameraRotation = compat.getPreviewRotation((Activity) getContext(), camera, displayRotation);

			// The sender is started with the camera's rotation; if anything in this block throws,
			// the catch stops it again along with the camera.
			videoEncoder.start(frameRate, previewWidth, previewHeight, videoBitrate, call.getRemoteParty(), DeviceInfo.getCpuInfo().hasNeon, cameraRotation);

			compat.setDisplayOrientation(camera, cameraRotation);

			handler.sendEmptyMessage(1);

			// Room for one frame at 12 bits per pixel, e.g. 640x480 needs 460,800 bytes;
			// setPreviewCallbackWithBuffer delivers frames only into buffers that were added, so
			// three are queued.
			int bufferSize = previewWidth * previewHeight * 12 / 8;

			camera.addCallbackBuffer(new byte[bufferSize]);
			camera.addCallbackBuffer(new byte[bufferSize]);
			camera.addCallbackBuffer(new byte[bufferSize]);

			camera.setPreviewDisplay(holder);

			// These counters are static, shared by every preview instance, and reset before the
			// frame callback is installed.
			frameTimestamp = 0l;
			frameCount = 0;

			camera.setPreviewCallbackWithBuffer(new FramePreviewCallback(this));

			camera.startPreview();

		} catch (Exception x) {

			// On any failure both camera and sender are released and nulled, so a later
			// releaseCamera has nothing left to stop.
			success = false;

			Log2.inspect();

			if (camera != null) {

				camera.release();

				camera = null;

			}

			if (videoEncoder != null) {

				videoEncoder.stop();

				videoEncoder = null;

			}

		}

		return success;

	}

	/**
	 * Run after a successful start, so frames are passed to the encoder from now on.
	 */
	final void onPreviewStarted() {

		previewActive = true;

		surfaceReady = true;

	}

	@Override
	public void setZOrderMediaOverlay(boolean isMediaOverlay) {

		super.setZOrderMediaOverlay(isMediaOverlay);

	}

	protected final void releaseCamera() {

		if (camera != null) {

			camera.stopPreview();

			camera.release();

			camera = null;

		}

		if (videoEncoder != null) {

			videoEncoder.stop();

			videoEncoder = null;

		}

	}

	static long frameTimestamp = 0l;
	static int frameCount = 0;

}
