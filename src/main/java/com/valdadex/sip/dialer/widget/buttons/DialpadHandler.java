package com.valdadex.sip.dialer.widget.buttons;

import android.os.Handler;
import android.os.Message;

/**
 * <p/>
 * Handler that cycles the digits of a held dialpad button.
 */
final class DialpadHandler extends Handler {

	/**
	 * Button that owns handler.
	 */
	final DialpadButton owner;

	DialpadHandler(DialpadButton owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			// Replaces the digit appended on the previous step with the next one, wrapping around.
			// With three digits the indices go 0, 1, 2, 0.
			owner.deleteLastChar();
			owner.index++;
			if (owner.index >= owner.digits.length)
				owner.index = 0;
			owner.appendText(owner.digits[owner.index]);
			owner.vibrate();
			owner.scheduleRepeat();
		}
	}
}
