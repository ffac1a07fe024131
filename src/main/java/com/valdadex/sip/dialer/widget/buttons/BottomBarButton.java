/*
 * Bottom-bar button that adds no behaviour of its own: each of its four overridden methods only
 * defers to the Button superclass, and marking them final keeps subclasses from changing any of
 * them.
 */
package com.valdadex.sip.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

import com.valdadex.sip.widget.Button;

/**
 * <p/>
 * Class represent button from bottom bar.
 *
 * @see Button
 */
public class BottomBarButton extends Button {


	public BottomBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomBarButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void performClickFeedback() {
		super.performClickFeedback();
	}

	@Override
	public final void onClick() {
		super.onClick();
	}

	@Override
	public final void cancelPress() {
		super.cancelPress();
	}

	@Override
	public final boolean supportsLongPress() {
		// Long press is handled exactly as Button decides, with nothing added here.
		return super.supportsLongPress();
	}
}
