package com.valdadex.sip.dialer.widget.buttons;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * <p/>
 * Dialpad main button. When pressed appends its first digit to the text view,
 * while held it cycles through the remaining digits of the button.
 */
public class DialpadButton extends TextEditButton {

	/**
	 * Sound pool shared by all buttons.
	 */
	private static SoundPool soundPool;
	/**
	 * Handler used for scheduling button repeat
	 */
	private Handler repeatHandler = new DialpadHandler(this);
	/**
	 * Array contains all digits of this button
	 */
	String[] digits;
	/**
	 * Index of digit added to textView
	 */
	int index;

	/**
	 * @param context context where button is created
	 * @param attrs   attributes passed to view
	 */
	public DialpadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context  context where view is created
	 * @param attrs    attributes passed to button
	 * @param defStyle default style for button
	 */
	public DialpadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * <summary>this method will perform posting next button update message</summary>
	 * <p/>
	 * the method should not be overriden in subclasses.
	 */
	final void scheduleRepeat() {
		// DialpadHandler acts only on message id 1, and each step posts it again, so the digit
		// changes every 600 ms until removeMessages(1) is called.
		repeatHandler.sendEmptyMessageDelayed(1, 600);
	}

	/**
	 * Sets the digits this button cycles through.
	 *
	 * @param text passed digits
	 */
	public final void setDigits(final String[] text) {
		digits = text;
	}

	@Override
	public final void performClickFeedback() {
		super.performClickFeedback();
		// when feedback was started tone sequence need to start
		index = 0;
		// setDigits must be called with a non-empty array before the first press, otherwise this
		// indexing throws.
		appendText(digits[index]);
		if (digits.length > 1) {
			// if sequence has more then one char schedule repeat.
			scheduleRepeat();
		}
	}

	@Override
	public final void onClick() {
		super.onClick();
		// Releasing the button stops the cycle and keeps whichever digit is currently shown.
		repeatHandler.removeMessages(1);
	}

	@Override
	public final void cancelPress() {
		super.cancelPress();
		// A cancelled press also stops the cycle, so no pending step runs after the press ends.
		repeatHandler.removeMessages(1);
	}

	@Override
	public final boolean supportsLongPress() {
		return super.supportsLongPress();
	}

	@Override
	public final SoundPool getSoundPool() {
		return soundPool;
	}

	/**
	 * Sets the global sound pool for all buttons.
	 *
	 * @param soundPool the sound pool
	 */
	public static void setSoundPool(SoundPool soundPool) {
		DialpadButton.soundPool = soundPool;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pool is static, so detaching any one button leaves every DialpadButton without a
		// sound pool until setSoundPool is called again.
		soundPool = null;
	}
}
