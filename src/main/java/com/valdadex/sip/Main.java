/*
 * Start-up router: on first run it opens the login screen, otherwise the dialer, then finishes so
 * Back does not return to this layout-less activity.
 */
package com.valdadex.sip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valdadex.sip.dialer.DialerActivity;

public class Main extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (VippieApplication.getSettings().isFirstRun()) {
			startActivity(new Intent(this, LoginScreen.class));
		} else {
			startActivity(new Intent(this, DialerActivity.class));
		}
		
		finish();
	}
}
