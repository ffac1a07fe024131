package com.valdadex.sip.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.valdadex.sip.R;

/**
 * Splash screen shown over the dialer when it is opened without an action. It closes itself
 * through SplashHandler message 0.
 */
public class SplashActivity extends Activity {

	/** Time the splash stays on screen, in milliseconds. */
	private static final long SPLASH_TIME = 2000;

	private Handler handler = new SplashHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.icon);
		setContentView(image);

		handler.sendEmptyMessageDelayed(0, SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		// A closed splash needs no pending finish.
		handler.removeMessages(0);

		super.onDestroy();
	}
}
