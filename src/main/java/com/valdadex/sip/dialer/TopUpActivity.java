package com.valdadex.sip.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.valdadex.sip.R;
import com.jalvatra.util.Log2;

/**
 * Top-up page of the shop. The page reports its result through the "cpjs" bridge
 * (TopUpPageCallback), and a URL with "#exit" closes the screen.
 */
public class TopUpActivity extends Activity {

	/**
	 * Set by an approved top-up; the dialer reloads its web panel once it has seen it.
	 */
	static boolean transactionApproved = false;

	private WebView webView;

	/**
	 * True when the page has no "Previous" step, so back closes the screen.
	 */
	boolean noPreviousPage = true;

	static void onTransactionApproved() {
		Log2.check();
		transactionApproved = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_view);

		webView = (WebView) findViewById(R.id.web_view_screen);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(new TopUpWebViewClient(this, (byte) 0));
		webView.addJavascriptInterface(new TopUpPageCallback(this), "cpjs");

		String topUpUrl = "http://shop.example/OnlineShop/TopupMobile.aspx?config=CommonClientConfig";
		topUpUrl = topUpUrl + "&referrer=androidDialer";

		webView.loadUrl(topUpUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack() && !noPreviousPage) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
}
