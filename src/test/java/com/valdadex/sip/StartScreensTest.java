/*
 * Robolectric tests of the first screens the app shows: the serial screen, the Main router, login
 * and the sign-up WebView. Each test builds one activity under a fresh AppProcess rule and drives
 * its views, or calls its JavaScript bridge directly. It then checks toasts, whether the activity
 * finishes, which activity it started next, and the stored settings. Where saved values are
 * checked, the settings singleton is reset first, and they are then read through
 * VippieApplication.getSettings.
 */
package com.valdadex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.valdadex.sip.dialer.DialerActivity;
import com.valdadex.sip.settings.AppSettings;
import com.valdadex.sip.settings.SipSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	/**
	 * Gives each test its own application state; the last test shows that this state starts with
	 * an empty user name and first run set.
	 */
	@Rule
	public final AppProcess process = new AppProcess();

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call yields the following
	 * start; null means the activity started nothing.
	 */
	private static Class<?> next(Activity activity) throws ClassNotFoundException {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : Class.forName(intent.getComponent().getClassName());
	}

	@Test
	public void serialScreenRefusesEverySerialAndStays() throws Exception {
		SerialInput screen = Robolectric.buildActivity(SerialInput.class).setup().get();
		View button = screen.findViewById(R.id.serial_input_button);

		// With the field empty the click shows no toast at all, so an empty serial is told apart
		// from a wrong one.
		button.performClick();
		assertNull(ShadowToast.getLatestToast());

		((EditText) screen.findViewById(R.id.serial_input_edit)).setText("1234-5678");
		button.performClick();
		// A non-empty serial only gets the "incorrect" toast: the screen stays open, starts
		// nothing and leaves the settings disabled.
		assertEquals(screen.getString(R.string.toast_serial_incorrect), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertNull(next(screen));
		assertFalse(VippieApplication.getSettings().isEnabled());
	}

	@Test
	public void mainOpensLoginOnFirstStartAndTheDialerOnceAnAccountIsSaved() throws Exception {
		// On fresh settings Main forwards to the login screen and finishes itself.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(LoginScreen.class, next(main));
		assertTrue(main.isFinishing());

		// Clearing only the first-run flag in the settings store is enough to send a new Main to
		// the dialer instead.
		VippieApplication.getSettings().getSettingsStore().getSetting("settings_key_first_run").setValue(false);
		assertEquals(DialerActivity.class, next(Robolectric.buildActivity(Main.class).setup().get()));
	}

	@Test
	public void loginSavesTheTrimmedAccountAndOpensTheDialer() throws Exception {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		View proceed = login.findViewById(R.id.login_button_continue);
		// The continue button stays hidden until both fields have text; a user name alone keeps it
		// invisible.
		assertEquals(View.INVISIBLE, proceed.getVisibility());
		((EditText) login.findViewById(R.id.login_username)).setText(" alice ");
		assertEquals(View.INVISIBLE, proceed.getVisibility());
		((EditText) login.findViewById(R.id.login_password)).setText("secret ");
		assertEquals(View.VISIBLE, proceed.getVisibility());

		proceed.performClick();
		assertTrue(login.isFinishing());
		assertEquals(DialerActivity.class, next(login));

		SipSettings.resetInstance();
		AppSettings settings = VippieApplication.getSettings();
		// Both fields are trimmed on save, e.g. " alice " becomes "alice" and "secret " becomes
		// "secret", and first run is cleared.
		assertEquals("alice", settings.getUserName());
		assertEquals("secret", settings.getPassword());
		assertFalse(settings.isFirstRun());
	}

	@Test
	public void createAccountOpensSignUp() throws Exception {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		login.findViewById(R.id.login_button_create_account).performClick();
		assertEquals(SignUpActivity.class, next(login));
	}

	@Test
	public void signUpStoresAnApprovedAccountAndOpensMain() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		WebView web = (WebView) signUp.findViewById(R.id.web_view_screen);
		// The sign-up page is loaded over HTTPS.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("SignupMobile.aspx"));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));

		// The page talks to the app through the interface registered as "cpjs"; calling
		// onPageLoaded here feeds it page HTML directly.
		SignUpJsInterface bridge = (SignUpJsInterface) shadowOf(web).getJavascriptInterface("cpjs");
		// An approved transaction carries login and password; they are saved and the screen goes
		// back to Main, not straight to the dialer.
		bridge.onPageLoaded("<body><transaction><status>approved</status>"
				+ "<login>bob</login><password>pw1</password></transaction></body>");
		assertEquals(Main.class, next(signUp));
		assertTrue(signUp.isFinishing());
		SipSettings.resetInstance();
		assertEquals("bob", VippieApplication.getSettings().getUserName());
		assertEquals("pw1", VippieApplication.getSettings().getPassword());
		assertFalse(VippieApplication.getSettings().isFirstRun());
	}

	@Test
	public void signUpWithAnotherStatusStoresNothingAndCloses() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		WebView web = (WebView) signUp.findViewById(R.id.web_view_screen);
		((SignUpJsInterface) shadowOf(web).getJavascriptInterface("cpjs")).onPageLoaded(
				"<transaction><status>declined</status><login>eve</login><password>x</password></transaction>");
		// Any status other than approved still closes the screen, but starts nothing, stores no
		// account and leaves first run set.
		assertNull(next(signUp));
		assertTrue(signUp.isFinishing());
		assertEquals("", VippieApplication.getSettings().getUserName());
		assertTrue(VippieApplication.getSettings().isFirstRun());
	}
}
