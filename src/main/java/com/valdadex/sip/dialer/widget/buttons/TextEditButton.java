/*
 * Button that edits a TextView attached through setTextView, by appending text, removing the last
 * character or clearing it. The view must be set before any edit method runs, since each one uses
 * it directly, and detaching from the window drops the reference.
 */
package com.valdadex.sip.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valdadex.sip.widget.Button;

/**
 * <p/>
 * Button that interacts with Text View.
 */
public class TextEditButton extends Button {

	private TextView textView;

	public TextEditButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextEditButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setTextView(TextView textView) {
		this.textView = textView;
	}

	public final void appendText(String text) {
		textView.append(text);
	}

	public final void deleteLastChar() {
		// Works on a String copy of the current text; empty text returns early, so substring never
		// gets a negative end index.
		final String entered = textView.getText().toString();
		if (entered.length() == 0)
			// nothing to delete
			return;
		final String nextNumber = entered.substring(0, entered.length() - 1);

		// Example: "5" becomes an empty string, so the field is set to null instead; "56" becomes
		// "5".
		if (nextNumber.length() <= 0) {
			textView.setText(null);
		} else {
			textView.setText(nextNumber);
		}
	}

	public final void clearText() {
		textView.setText(null);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		textView = null;
	}
}
