/*
 * Web-based sign-up: onCreate loads a sign-up page with JavaScript enabled, a custom page client
 * and a JavaScript bridge, passing the device's line number in the query. parseSignupResponse cuts
 * the transaction element out of a response and reads its status. When the status is approved, it
 * stores the returned login and password, clears the first-run setting, saves, and starts Main.
 * Back steps through web history only while pageLoaded is true.
 */
package com.valdadex.sip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdadex.sip.settings.SettingsManager;
import com.jalvatra.util.Log2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SignUpActivity extends Activity {

	private WebView webView;
	WebViewClient webClient;
	boolean pageLoaded = false;

	public SignUpActivity() {
		// Created in the constructor so the client already exists when onCreate attaches it; it
		// receives this activity.
		webClient = new SignUpWebViewClient(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on every creation, so Back won't use web history until pageLoaded is set true
		// again.
		pageLoaded = false;
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_view);

		webView = (WebView) findViewById(R.id.web_view_screen);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(webClient);

		SignUpJsInterface jsInterface = new SignUpJsInterface(this);
		webView.addJavascriptInterface(jsInterface, "cpjs");
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String nNumber = tm.getLine1Number();
        // getLine1Number can return null when the number is unknown. An empty string lets replace
        // run and leaves the phone parameter blank.
        if (nNumber == null) {
        	nNumber = "";
        }
        // The plus sign is dropped, so for example +4912345 is sent as 4912345.
        nNumber = nNumber.replace("+", "");
		
        String signupUrl = "https://shop.example/OnlineShop/SignupMobile.aspx?config=CommonClientConfig";
        signupUrl = signupUrl + "&referrer=androidDialer";
        signupUrl = signupUrl + "&phone=" + nNumber;
        
        
		webView.loadUrl(signupUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Without a loaded page or history, the task is moved to the background instead of the
			// activity finishing.
			if (webView.canGoBack() && pageLoaded) {
				webView.goBack();
			} else {
				handled = moveTaskToBack(true);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	public final Boolean parseSignupResponse(String data) {
		try {
			data = StringEscapeUtils.unescapeXml(data);
			String obtainedMessage = "Signup obtained xml: " + data;
			Log2.check();

			String xml = "";
			int posBegin = data.indexOf("<transaction>");
			// Adding 14, the length of the closing tag, makes the cut include that tag: with
			// <transaction> at 5 and </transaction> at 40, the substring spans 5 to 54.
			int posEnd = data.indexOf("</transaction>") + 14;
			// xml stays empty when the opening tag is absent.
			if (posBegin >= 0 && posEnd > posBegin) {
				xml = data.substring(posBegin, posEnd);
			}
			Log2.check();

			Document doc = null;
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = null;
			InputStream inputstream = null;

			try {
				docBuilder = docBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			}

			try {
				inputstream = new ByteArrayInputStream(xml.getBytes("UTF-8")); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				doc = docBuilder.parse(inputstream);
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			NodeList statusNodeList = doc.getElementsByTagName("status");
			// Only the first status element is read, and its text child holds the value compared
			// below.
			String status = statusNodeList.item(0).getFirstChild().getNodeValue();
			Log2.logError("Signup: status is " + status);

			if (status.equals("approved")) {
				// save the credentials and restart from Main
				NodeList userNodeList = doc.getElementsByTagName("login");
				String user = userNodeList.item(0).getFirstChild().getNodeValue();

				NodeList passNodeList = doc.getElementsByTagName("password");
				String pass = passNodeList.item(0).getFirstChild().getNodeValue();

				String credentialsMessage = "Username: " + user + " " + pass;
				Log2.check();

				SettingsManager sm = VippieApplication.getSettings().getSettingsStore();

				sm.getSetting("settings_key_user_name").setValue(user);
				sm.getSetting("settings_key_password").setValue(pass);
				
				// All three values are set before the single save call below writes them.
				sm.getSetting("settings_key_first_run").setValue(false);
				

				sm.save();
				startActivity(new Intent(this, Main.class));
			} else {
				// write error to log
				Log2.logError("SignupActivity: problem with transaction, status: " + status);
			}
		} catch (Exception e) {
			// Any exception from unescaping through saving ends here and yields false; a status
			// other than approved still returns true.
			Log2.logError("SignupActivity: fatal error parsing xml data", e);
			return false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.signup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.signup_menu_exit:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
