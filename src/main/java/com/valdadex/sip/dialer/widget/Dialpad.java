/*
 * A dialpad of twelve key buttons plus backspace, all writing into one number text view. Each key
 * gets its row of labels from BUTTON_LABELS, or only its digit after showDigitsOnly; button-up and
 * setNumber report the current text to the DialpadListener with an event type, and a long press on
 * key 1 calls onReady. Vibration and key sounds go through static DialpadButton setters, so they
 * apply to the buttons of every pad at once; this pad owns the SoundPool it creates.
 */
package com.valdadex.sip.dialer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valdadex.sip.R;
import com.valdadex.sip.dialer.widget.buttons.BackspaceButton;
import com.valdadex.sip.dialer.widget.buttons.DialpadButton;
import com.valdadex.sip.widget.Button;
import com.valdadex.sip.widget.ButtonGroupView;

/**
 * Touch Tones dialpad.
 */
public class Dialpad extends ButtonGroupView {

	/**
	 * Order matters: the first twelve ids line up by index with the rows of BUTTON_LABELS and
	 * DIGIT_LABELS, and the backspace id must stay last.
	 */
	private static final int[] BUTTON_IDS = { R.id.dialpad_btn_0, //
			R.id.dialpad_btn_1,
			R.id.dialpad_btn_2,
			R.id.dialpad_btn_3,
			R.id.dialpad_btn_4, //
			R.id.dialpad_btn_5,
			R.id.dialpad_btn_6,
			R.id.dialpad_btn_7,
			R.id.dialpad_btn_8, //
			R.id.dialpad_btn_9,
			R.id.dialpad_btn_ast,
			R.id.dialpad_btn_hash,
			R.id.dialpad_btn_bckspace
	};

	private static final String[][] BUTTON_LABELS = {
			{ "0", "+", "-" },//
			{ "1" },//
			{ "2", "a", "b", "c" },//
			{ "3", "d", "e", "f" },//
			{ "4", "g", "h", "i" },//
			{ "5", "j", "k", "l" },//
			{ "6", "m", "n", "o" },//
			{ "7", "p", "q", "r", "s" },//
			{ "8", "t", "u", "v" },//
			{ "9", "w", "x", "y", "z" },//
			{ "*", "@" },//
			{ "#", "_", ".", "," } };

	private static final String[][] DIGIT_LABELS = {
			{ "0" },//
			{ "1" },//
			{ "2" },//
			{ "3" },//
			{ "4" },//
			{ "5" },//
			{ "6" },//
			{ "7" },//
			{ "8" },//
			{ "9" },//
			{ "*" },//
			{ "#" } };

	private TextView numberView;

	private boolean digitsOnly = false;

	private DialpadListener listener;

	private SoundPool soundPool;

	public Dialpad(Context context, AttributeSet attrs) {

		super(context, attrs);

		// The number view and the buttons must already exist when the super constructor returns,
		// since they are looked up here.
		numberView = (TextView) findViewById(R.id.dialpad_number);

		setButtonLabels(BUTTON_LABELS);

		BackspaceButton bButton = (BackspaceButton) getButton(BUTTON_IDS[BUTTON_IDS.length - 1]);
		bButton.setTextView(numberView);

	}

	private void setButtonLabels(String labels[][]) {

		// Stops one short of the end so the backspace button, which takes no labels, is skipped;
		// labels must have at least twelve rows.
		for (int i = 0; i < BUTTON_IDS.length - 1; i++) {

			DialpadButton button = (DialpadButton) getButton(BUTTON_IDS[i]);

			button.setTextView(numberView);
			button.setDigits(labels[i]);

		}
	}

	@Override
	protected final int getLayoutId() {

		return R.layout.dialer_dialpad;

	}

	@Override
	protected final int[] getButtonIds() {

		return BUTTON_IDS;

	}

	@Override
	protected final void handleButtonUp(Button button) {

		super.handleButtonUp(button);

		// 1 - backspace, 0 - other button
		int type = button.getId() == R.id.dialpad_btn_bckspace ? 1 : 0;

		if (listener != null) {

			listener.onEvent(numberView.getText().toString(), type);

		}

	}

	@Override
	protected final boolean handleLongClick(Button button) {

		// A long press on key 1 is claimed only while full labels are shown and a listener is set;
		// otherwise the super result stands.
		boolean handled = super.handleLongClick(button);

		if (button.getId() == R.id.dialpad_btn_1) {

			if (!digitsOnly) {

				if (listener != null) {

					listener.onReady();

					handled = true;

				}

			}

		}

		return handled;

	}

	public final void showDigitsOnly() {

		// Besides the shorter labels, this flag turns off the key-1 long press.
		digitsOnly = true;

		setButtonLabels(DIGIT_LABELS);

	}

	public final void setVibrationEnabled(boolean enabled) {

		if (enabled) {

			Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

			DialpadButton.setVibrator(vibrator);

		} else {

			DialpadButton.setVibrator(null);

		}

	}

	public final void setSoundEnabled(boolean enabled) {

		if (enabled) {

			// initialize sound

			if (soundPool == null) {

				Context context = getContext();

				// Up to twelve sounds at once on the ring stream; each key's sound id is loaded
				// once and kept on its button, and the backspace key gets none.
				soundPool = new SoundPool(12, AudioManager.STREAM_RING, 0);

				((DialpadButton) getButton(R.id.dialpad_btn_0)).setSoundId(soundPool.load(context, R.raw.btn_0, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_1)).setSoundId(soundPool.load(context, R.raw.btn_1, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_2)).setSoundId(soundPool.load(context, R.raw.btn_2, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_3)).setSoundId(soundPool.load(context, R.raw.btn_3, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_4)).setSoundId(soundPool.load(context, R.raw.btn_4, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_5)).setSoundId(soundPool.load(context, R.raw.btn_5, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_6)).setSoundId(soundPool.load(context, R.raw.btn_6, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_7)).setSoundId(soundPool.load(context, R.raw.btn_7, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_8)).setSoundId(soundPool.load(context, R.raw.btn_8, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_9)).setSoundId(soundPool.load(context, R.raw.btn_9, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_ast)).setSoundId(soundPool.load(context, R.raw.btn_ast, 1));
				((DialpadButton) getButton(R.id.dialpad_btn_hash)).setSoundId(soundPool.load(context, R.raw.btn_hash, 1));

			}

			// The shared pool is set again each time, since a detached button of another pad
			// clears it.
			DialpadButton.setSoundPool(soundPool);

		} else {

			if (soundPool != null) {

				// The shared pool is cleared from the buttons before it is released, so no button
				// plays from a released pool.
				DialpadButton.setSoundPool(null);

				soundPool.release();

				soundPool = null;

			}

		}

	}

	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		listener = null;

	}

	public final void setDialpadListener(DialpadListener listener) {

		this.listener = listener;

	}

	public final void setNumber(String number) {

		numberView.setText(number);

		if (listener != null) {

			// 2 - whole text set
			listener.onEvent(number, 2);

		}

	}

	public final String getNumber() {

		return numberView.getText().toString();

	}

	/**
	 * Unlike setNumber, this does not notify the listener.
	 */
	public final void clearNumber() {

		numberView.setText(null);

	}

}
