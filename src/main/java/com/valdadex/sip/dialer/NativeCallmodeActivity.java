package com.valdadex.sip.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.jalvatra.sip.SipUri;

/**
 * Started by NativeCallReceiver with the diverted number in EXTRA_NUMBER. The user places the call
 * through the app or lets it go to the native dialer; cancelling drops it.
 */
public class NativeCallmodeActivity extends Activity {

	String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		number = getIntent().getStringExtra("EXTRA_NUMBER");

		NativeCallmodeChoiceListener listener = new NativeCallmodeChoiceListener(this);
		String[] items = {
				getString(R.string.native_call_mode_app),
				getString(R.string.native_call_mode_native)
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(number);
		builder.setItems(items, listener);
		builder.setOnCancelListener(listener);
		builder.create().show();
	}

	final void callThroughApp() {
		// Same path as dialing a typed number; performAction finishes this activity once the call
		// starts.
		SipUri uri = SipUri.parse(number);
		VippieApplication.performAction(this, uri, 1);
		uri.recycle();

		finish();
	}

	final void callNative() {
		// lastNativeTel still holds this number, so the receiver lets the call through this time.
		VippieApplication.callNativeNumber(number);

		finish();
	}

	final void cancel() {
		VippieApplication.clearNativeTel();

		finish();
	}
}
