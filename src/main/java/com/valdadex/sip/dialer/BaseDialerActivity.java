/*
 * Base for dialer screens. The SIP connection listener stays registered from create to destroy,
 * while the account status listener is registered only while the screen is resumed. The screen
 * reconnects if needed on both create and resume. An ACTION_GET_NUMBER intent switches it into
 * pick-number mode, in which dialing or choosing a contact sends the number back to the calling
 * screen instead of placing a call. Subclasses override the empty connection, call and account
 * hooks.
 */
package com.valdadex.sip.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipAccountListener;
import com.jalvatra.sip.SipConnectionListener;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

public class BaseDialerActivity extends Activity {

	private SipConnectionListener connectionListener = new BaseDialerSipListener(this);
	private SipAccountListener statusListener = new BaseDialerAccountListener(this);

	private SipController sipManager;
	private boolean pickNumberMode;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.dialer);

		Log2.check();

		VippieApplication.reconnectIfNeeded();
		
		sipManager = VippieApplication.getSipManager();
		sipManager.addListener(connectionListener);
		
		// The launch intent takes the same path as later intents, so the pick-mode and splash
		// handling also apply at first start.
		onNewIntent(getIntent());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log2.check();

		VippieApplication.reconnectIfNeeded();
		// Paired with the removal in onPause, so the status listener only gets updates while the
		// screen is resumed.
		sipManager.getStatusMonitor().addListener(statusListener);
	}

	@Override
	protected void onPause() {
		super.onPause();

		sipManager.getStatusMonitor().removeListener(statusListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		sipManager.removeListener(connectionListener);
	}

	@Override
	public void onBackPressed() {
		// If a calling screen exists, back only brings it forward when it is paused, and otherwise
		// does nothing. With no calling screen, the task moves to the background instead of the
		// dialer finishing.
		if (CallingActivity.isCreated()) {
			if (CallingActivity.isPaused()) {
				Intent intent = new Intent(this, CallingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Menu key down is swallowed here; onKeyUp opens the options menu instead.
		if (!isMenuKey(keyCode)) {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU:
			openOptionsMenu();
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}

		return handled;
	}
	
	protected boolean isMenuKey(int keyCode) {
		boolean menuKey;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			menuKey = true;
			break;
		default:
			menuKey = false;
		}
		
		return menuKey;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent.getAction() != null) {
			// Any intent with an action resets pick mode, and only ACTION_GET_NUMBER turns it back
			// on. An intent without an action leaves the mode as it was and shows the splash
			// screen.
			pickNumberMode = false;
			
			if (intent.getAction().equals("ACTION_GET_NUMBER")) {
				Log2.verify();

				pickNumberMode = true;
			} 
		} else {
			// No action given: show the splash screen
			startActivity(new Intent(this, SplashActivity.class));
		}
	}

	// ------------------------------------------
	// SIP manager methods
	// ------------------------------------------

	protected final SipController getSipService() {
		return sipManager;
	}
	
	protected final boolean isRegistered() {
		return sipManager.isRegistered();
	}

	protected final boolean isCallActive() {
		return sipManager.isCallActive();
	}

	protected final void dialNumber(String number) {
		// Outside pick mode the text is parsed as a SIP uri and acted on with 1. In pick mode the
		// raw text goes back to the calling screen unparsed.
		if (!pickNumberMode) {
			if (SipUri.isNumber(number)) {
				number = "" + number;
			}

			SipUri uri = SipUri.parse(number);
			VippieApplication.performAction(this, uri, 1);
			uri.recycle();
		} else {
			returnNumber(number);
		}
	}

	protected final void callContact(Contact contact) {
		if (!pickNumberMode) {
			VippieApplication.callContact(this, contact, 1);
		} else {
			// In pick mode, a contact contributes only its primary entry's value.
			returnNumber(contact.getPrimaryEntry().getValue());
		}
	}

	protected final void returnContact(Contact contact) {
		// Uses the same helper as callContact, but with 2 and no pick-mode check.
		VippieApplication.callContact(this, contact, 2);
	}

	// ------------------------------------------
	// Protected methods
	// ------------------------------------------

	protected void onConnected() { }

	protected void onDisconnected() { }
	
	protected void onCallsUpdated() { }

	protected void onCallStatusChanged(int callId, int statusCode) { }

	protected void onSignalChanged(int signalLevel, int qos) { }

	protected void onAccountChanged(SipAccount account) { }

	protected void onSettingsChanged() { }

	// ------------------------------------------
	// CallUtils
	// ------------------------------------------

	public void nop(View source) { }
	
	private void returnNumber(String number) {
		String message = "DialerActivity: returnNumber: " + number;
		Log2.verify();
		
		// Pick mode ends with the first returned number, so later dials place calls again.
		pickNumberMode = false;
		
		Intent intent = new Intent(this, CallingActivity.class);
		intent.setAction("ACTION_GET_NUMBER");

		// A null or empty number is sent without a NUMBER extra, which the calling screen's
		// onNewIntent treats as no transfer and only clears its stored call.
		if (number != null && number.length() > 0) {
			intent.putExtra("NUMBER", number);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

}
