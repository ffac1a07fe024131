/*
 * Serial activation screen: onCreate takes the settings object as the serial checker and wires the
 * submit button to a listener holding this activity. activate checks a serial and either moves on
 * to Main or shows a toast.
 */
package com.valdadex.sip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvatra.config.SerialChecker;

import java.io.IOException;

public class SerialInput extends Activity {
	EditText serialInput;
	private Button submitButton;
	SerialChecker validator;

	// Validates the entered serial and continues to Main when it is accepted.
	static void activate(SerialInput input, String serial) {
		try {
			// validator is only assigned in onCreate, so this needs onCreate to have run first. A
			// rejected serial keeps the user here, while an IOException shows a longer error
			// toast.
			if (input.validator.checkSerial(serial)) {
				input.startActivity(new Intent(input, Main.class));
				input.finish();
			} else {
				Toast.makeText(input, R.string.toast_serial_incorrect, Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			Toast.makeText(input, R.string.toast_activation_error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		validator = VippieApplication.getSettings();

		setContentView(R.layout.serial_input);

		serialInput = (EditText) findViewById(R.id.serial_input_edit);
		submitButton = (Button) findViewById(R.id.serial_input_button);
		submitButton.setOnClickListener(new SerialSubmitListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the call key so pressing it does nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_CALL)
			return true;
		return super.onKeyDown(keyCode, event);
	}

}
