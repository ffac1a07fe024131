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

		videoView = (VideoView) findViewById(R.id.calling_video_remote);
		cameraPreview = (CameraPreview) findViewById(R.id.calling_video_preview);
		cameraPreview.setZOrderMediaOverlay(true);
		cameraPreview.previewListener = layoutListener;

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		// local preview in the bottom right corner, over the remote video
		if (cameraPreview != null) {

			previewBounds.set(right - left - cameraPreview.getMeasuredWidth(), bottom - top - cameraPreview.getMeasuredHeight(),
					right - left, bottom - top);
			cameraPreview.layout(previewBounds.left, previewBounds.top, previewBounds.right, previewBounds.bottom);

		}

	}

	@Override
	public void setVisibility(int visibility) {

		super.setVisibility(visibility);

		// the surfaces go with the content: hidden, they are destroyed and the camera and the
		// remote video stop
		if (cameraPreview != null) {

			cameraPreview.setVisibility(visibility);
			videoView.setVisibility(visibility);

		}

	}

	@Override
	protected final int getLayoutId() {

		return R.layout.calling_video_view;

	}

	/**
	 * The call whose video is shown: the camera sends to it, the video view plays what it
	 * receives. Null shows none.
	 */
	public final void setCall(SipCall call) {

		this.call = call;

		cameraPreview.setCall(call);
		videoView.setCall(call);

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
