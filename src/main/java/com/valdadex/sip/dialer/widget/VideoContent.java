package com.valdadex.sip.dialer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.valdadex.sip.R;
import com.jalvatra.sip.SipCall;

/**
 * Video call view with remote and local video preview.
 */
public class VideoContent extends CallingContent {

	private CameraPreview cameraPreview;

	private Rect previewBounds = new Rect();

	private VideoContentLayoutListener layoutListener = new VideoContentLayoutListener(this);

	private VideoView videoView;

	private SipCall call;

	public VideoContent(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

	public VideoContent(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);

	}

	@Override
	public void setVisibility(int visibility) {

		super.setVisibility(visibility);

	}

	@Override
	protected final int getLayoutId() {

		// Inflates an empty layout; the preview and video fields are only cleaned up here if
		// something else has set them.
		return R.layout.empty_view;

	}

	public static void reset() {

	}

	public static void release() {

	}

	/**
	 * Stops the render thread on detach as well, in case the surface is not destroyed first.
	 */
	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		call = null;

		if (cameraPreview != null) {

			cameraPreview.clearListener();
			cameraPreview = null;

		}

		layoutListener = null;

		if (videoView != null) {

			videoView.stopRenderThread();
			videoView = null;

		}

	}

}
