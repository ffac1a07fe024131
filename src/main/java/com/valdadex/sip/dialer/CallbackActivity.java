/*
 * Screen for starting a callback call between a source and a destination number through the
 * callback service; with no service it finishes at once. Accept locks the inputs and starts the
 * call with the current profile, the account and the chosen connection type. End unlocks the
 * inputs, hangs up and then ends the session; destroying the screen during an active call does the
 * same. The number buttons open the contacts list in pick mode, and the picked uri fills the
 * matching field. The static helpers let the listener and handler classes update the status line
 * and controls.
 */
package com.valdadex.sip.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.contacts.ContactsActivity;
import com.valdadex.sip.contacts.ContactsMode;
import com.valdadex.sip.services.callback.CallbackListener;
import com.valdadex.sip.services.callback.CallbackService;
import com.valdadex.sip.settings.AppSettings;
import com.valdadex.sip.widget.BottomBar;
import com.valdadex.sip.widget.BottomBarListener;
import com.valdadex.sip.widget.Button;
import com.jalvatra.util.Log2;
import com.jalvatra.util.Uri;

public class CallbackActivity extends Activity implements BottomBarListener {

	/**
	 * Ids the bottom bar inflates; onBottomBarInflated looks up these same two buttons.
	 */
	private static final int[] buttonIds = {R.id.btn_callback_accept, R.id.btn_callback_endcall};

	private EditText sourceNumberEdit;
	private EditText destinationNumberEdit;
	private Button sourceNumberButton;
	private Button destinationNumberButton;
	private Button acceptButton;
	private Button endCallButton;
	private Spinner connectionTypeSpinner;
	private BottomBar bottomBar;

	private CallbackListener callbackListener = new CallbackStatusListener(this);
	private CallbackService callbackManager;

	Handler handler = new CallbackHandler(this);
	TextView statusText;

	static void showStatus(CallbackActivity activity, int res) {
		activity.setStatusResId(res);
	}

	static void showStatusText(CallbackActivity activity, String text) {
		activity.setStatusText(text);
	}

	static void resetControls(CallbackActivity activity) {
		activity.setControlsEnabled(true);
	}

	/**
	 * The request code picks which field gets the result: 1 fills the source and 2 the destination
	 * in onActivityResult.
	 */
	static void pickContact(CallbackActivity activity, int requestCode) {
		Intent intent = new Intent(activity, ContactsActivity.class);
		ContactsActivity.putMode(ContactsMode.PICK_PHONE_NUMBER, intent);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		callbackManager = VippieApplication.getServices().getCallbackService();
		
		if (callbackManager == null) {
			finish();
		} else {
			setContentView(R.layout.callback);
			setTitle(R.string.callback_title);

			statusText = (TextView) findViewById(R.id.callback_status_text);

			sourceNumberEdit = (EditText) findViewById(R.id.callback_edit_number_src);
			destinationNumberEdit = (EditText) findViewById(R.id.callback_edit_number_dst);

			sourceNumberButton = (Button) findViewById(R.id.callback_btn_number_src);
			destinationNumberButton = (Button) findViewById(R.id.callback_btn_number_dst);

			connectionTypeSpinner = (Spinner) findViewById(R.id.callback_type_select);

			ArrayAdapter<CharSequence> connectionTypeArrayAdapter = ArrayAdapter.createFromResource(this,
					R.array.callback_connection_type_array, android.R.layout.simple_spinner_item);

			connectionTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			connectionTypeSpinner.setAdapter(connectionTypeArrayAdapter);

			bottomBar = (BottomBar) findViewById(R.id.callback_bottom_bar);
			bottomBar.setListener(this);
			sourceNumberButton.setOnClickListener(new CallbackSourceClickListener(this));
			destinationNumberButton.setOnClickListener(new CallbackDestinationClickListener(this));

			callbackManager.addListener(callbackListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Null here means either the service was missing at creation or teardown already ran; in
		// both cases nothing is released.
		if (callbackManager != null) {
			if (callbackManager.isActive()) {
				callbackManager.hangUp();
				
				try {
					// A 100 ms pause sits between the hang-up and the end of the session. An
					// interrupt is only logged, and the session is still ended.
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					Log2.inspect();
				}

				callbackManager.endSession();
			}

			callbackManager.removeListener(callbackListener);
			callbackManager = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch(keyCode) {
		case KeyEvent.KEYCODE_CALL:
			// The call key acts as the accept button only while accept is enabled, that is, with
			// no callback in progress; the key is consumed either way.
			if (acceptButton.isEnabled()) {
				acceptButton.performClick();
			}
			
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unmatched request codes and cancelled picks fall through to the default handling.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case 1:
				setNumberFromContact(sourceNumberEdit, data);
				return;
				
			case 2:
				setNumberFromContact(destinationNumberEdit, data);
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private static void setNumberFromContact(EditText edit, Intent data) {
		// The picked contact arrives as a uri extra under the key "uri"; the field shows its
		// toShortString form.
		Uri uri = (Uri) data.getParcelableExtra("uri");

		if (uri != null) {
			edit.setText(uri.toShortString());
		} else {
			Log2.logDebug("No contact in activity result!");
		}
	}

	private void hideKeyboard(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	// ------------------------------------------
	// BottomBarListener
	// ------------------------------------------

	@Override
	public final void onBottomBarInflated(BottomBar bb) {
		// These buttons exist only after the bar inflates, so setControlsEnabled and the call-key
		// handling depend on this having run.
		acceptButton = (Button) bb.findViewById(R.id.btn_callback_accept);
		endCallButton = (Button) bb.findViewById(R.id.btn_callback_endcall);

		endCallButton.setEnabled(false);
	}

	@Override
	public final void onButtonClicked(Button button) {
		switch (button.getId()) {

		case R.id.btn_callback_accept:
			setControlsEnabled(false);
			setStatusResId(R.string.callback_status_connecting);

			// Dashes are removed, so "555-01-23" is sent as "5550123"; other separators such as
			// spaces are kept.
			String sourceNumber = stripDashes(sourceNumberEdit.getText().toString());
			String destinationNumber = stripDashes(destinationNumberEdit.getText().toString());

			AppSettings settings = VippieApplication.getSettings();

			String profileId = settings.getProfileId();
			String accountId = settings.getAccountId();
			// Spinner positions start at 0, while the connection type sent starts at 1: the first
			// entry becomes type 1, the second type 2.
			int connType = connectionTypeSpinner.getSelectedItemPosition() + 1;

			callbackManager.startCall(profileId, accountId, sourceNumber, destinationNumber, connType);
			
			break;

		case R.id.btn_callback_endcall:
			setControlsEnabled(true);
			// The UI is reset before the hang-up, so the controls are usable again right away.
			setStatusText(null);

			callbackManager.hangUp();

			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				Log2.inspect();
			}

			callbackManager.endSession();
			
			break;
		}
	}

	@Override
	public final int getLayoutId() {
		return R.layout.bottom_bar_callback;
	}

	@Override
	public final int[] getButtonIds() {
		return buttonIds;
	}

	// ------------------------------------------
	// UI
	// ------------------------------------------

	private void setStatusText(String text) {
		statusText.setText(text);
	}

	private void setStatusResId(int res) {
		statusText.setText(res);
	}

	private void setControlsEnabled(boolean enable) {
		acceptButton.setEnabled(enable);
		// Accept and end are always opposite: exactly one of them is enabled.
		endCallButton.setEnabled(!enable);

		// The keyboard is hidden only when locking, since the number fields become disabled.
		if (!enable) {
			hideKeyboard(sourceNumberEdit);
			hideKeyboard(destinationNumberEdit);
		}

		sourceNumberButton.setEnabled(enable);
		destinationNumberButton.setEnabled(enable);
		connectionTypeSpinner.setEnabled(enable);

		sourceNumberEdit.setEnabled(enable);
		destinationNumberEdit.setEnabled(enable);
	}

	private static String stripDashes(String number) {
		// replaceAll takes a regex, but a lone dash has no special meaning there, so every dash is
		// removed literally.
		return number.replaceAll("-", "");
	}
}
