/*
 * Login screen setup: onCreate inflates the layout, attaches one shared text watcher to both
 * credential fields, and gives listener objects holding this activity to the continue and
 * create-account buttons. openSignUp swaps this screen for the sign-up screen.
 */
package com.valdadex.sip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

public class LoginScreen extends Activity {
	/**
	 * Set to this activity in onCreate. openSignUp uses it as the Intent's context, so it needs
	 * onCreate to have run first.
	 */
	Context context;
	private TableLayout loginTable;
	EditText usernameField;
	EditText passwordField;
	Button continueButton;
	private Button createAccountButton;

	// Switches from the login screen to the sign-up screen.
	static void openSignUp(LoginScreen screen) {
		screen.startActivity(new Intent(screen.context, SignUpActivity.class));
		screen.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);

		context = this;

		loginTable = (TableLayout) findViewById(R.id.login_table);
		usernameField = (EditText) findViewById(R.id.login_username);
		passwordField = (EditText) findViewById(R.id.login_password);

		// A single watcher instance serves both fields, so edits to either one reach the same
		// object.
		LoginTextWatcher watcher = new LoginTextWatcher(this);
		usernameField.addTextChangedListener(watcher);
		passwordField.addTextChangedListener(watcher);

		continueButton = (Button) findViewById(R.id.login_button_continue);
		continueButton.setOnClickListener(new LoginSaveListener(this));
		createAccountButton = (Button) findViewById(R.id.login_button_create_account);
		createAccountButton.setOnClickListener(new CreateAccountListener(this));
	}
}
