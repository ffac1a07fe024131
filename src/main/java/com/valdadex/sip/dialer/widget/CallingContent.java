/*
 * Base for call content views: the constructor inflates the layout named by getLayoutId into this
 * frame, and postToHandler queues work on the thread that constructed the view.
 */
package com.valdadex.sip.dialer.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base class for calling activity content views - audio, video and conference views.
 */
public abstract class CallingContent extends FrameLayout {

	private final Handler handler = new Handler();

	protected final void postToHandler(Runnable runnable) {

		handler.post(runnable);

	}

	/**
	 * getLayoutId runs from here, before subclass fields are initialised, so it must return a
	 * constant.
	 */
	public CallingContent(Context context, AttributeSet attrs) {

		super(context, attrs);

		inflateLayout(context);

	}

	public CallingContent(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		inflateLayout(context);

	}

	private void inflateLayout(Context context) {

		LayoutInflater.from(context).inflate(getLayoutId(), this);

	}

	protected abstract int getLayoutId();

}
