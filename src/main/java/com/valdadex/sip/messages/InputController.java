/*
 * Ties a button's enabled state to a set of text fields. watch and unwatch register or drop this
 * watcher on a field and recompute the state at once, and every later edit recomputes it once the
 * text has changed.
 */
package com.valdadex.sip.messages;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valdadex.sip.util.StringUtils;
import com.valdadex.sip.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables the button only while every watched field holds non-blank text.
 */
final class InputController implements TextWatcher {

	private final Button button;
	private final List fields = new ArrayList();

	InputController(Button button) {
		this.button = button;
	}

	final void watch(EditText field) {
		// A field already watched is not added twice, so it never gets a second listener; the
		// state is recomputed either way.
		if (!fields.contains(field)) {
			fields.add(field);
			field.addTextChangedListener(this);
		}
		update();
	}

	final void unwatch(EditText field) {
		if (fields.remove(field)) {
			field.removeTextChangedListener(this);
		}
		update();
	}

	private void update() {
		boolean enabled = true;
		// With no fields watched, the loop finds nothing blank, so the button ends up enabled.
		for (int i = 0; i < fields.size(); i++) {
			if (StringUtils.isBlank(((EditText) fields.get(i)).getText().toString())) {
				enabled = false;
			}
		}
		button.setEnabled(enabled);
	}

	@Override
	public final void afterTextChanged(Editable s) {
		update();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) { }
}
