package com.valdadex.sip.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

/**
 * <p/>
 * Backspace button.
 * When click remove character from text in EditText
 */
public class BackspaceButton extends TextEditButton {


	public BackspaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackspaceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void performClickFeedback() {
		super.performClickFeedback();
	}

	@Override
	public final void onClick() {
		super.onClick();
		// Base click handling runs first, then one trailing character is removed; an empty field
		// is left unchanged.
		deleteLastChar();
	}

	@Override
	public final void cancelPress() {
		super.cancelPress();
	}

	@Override
	public final boolean supportsLongPress() {
		// The base result is ignored because clearing the text always consumes the long press.
		super.supportsLongPress();
		clearText();
		// long press clears the whole text and consumes the event
		return true;
	}
}
