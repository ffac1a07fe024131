/*
 * Robolectric tests drive the callback screen, the callback service, the top-up web page bridge,
 * the rate check over SIP and the dialer's row menu through the running app. The callback tests
 * route the app's HTTP through a local CallbackServer by pointing the http.proxyHost and
 * http.proxyPort system properties at its port. They then read back what that server received and
 * how many sessions it holds open. The AppProcess rule supplies the saved account, contacts and
 * the scripted PJSIPWrapper engine that the SIP rate test answers by hand. tearDown stops the
 * server, clears the proxy properties and resets the static approval flag so that no test's state
 * reaches the next.
 */
package com.valdadex.sip.dialer;

import static com.valdadex.sip.AppProcess.saveAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdadex.sip.AppProcess;
import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.services.callback.CallbackListener;
import com.valdadex.sip.services.callback.CallbackServer;
import com.valdadex.sip.services.callback.CallbackService;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallbackRatesTopUpTest {

	/**
	 * Set only by the tests that start a server, so tearDown skips the proxy cleanup when it is
	 * still null.
	 */
	private CallbackServer callbackServer;
	@Rule
	public final AppProcess process = new AppProcess();

	@After
	public void tearDown() {
		if (callbackServer != null) {
			callbackServer.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// The flag is static and lives as long as the test JVM, so an approved top-up would
		// otherwise make the next test's check start out true.
		TopUpActivity.transactionApproved = false;
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round so that
	 * UI updates posted from other threads run. The final assertTrue fails the test if the
	 * condition never held.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * A press then a release at the view's origin go through the view's own touch handling, which
	 * turns them into a click.
	 */
	private static void tap(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void callbackCallFollowsTheServiceStatusUntilEnded() throws Exception {
		// The proxy port is read back from the server after it is built, so the properties always
		// name the port it actually listens on.
		callbackServer = new CallbackServer(0, 300);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(callbackServer.getPort()));
		// The '&' and '=' in the password check that it reaches the server unchanged, as the
		// lastCall assertion below confirms.
		saveAccount("alice", "p&w=1", "sip.example.org");
		ActivityController<CallbackActivity> controller = Robolectric.buildActivity(CallbackActivity.class).setup();
		CallbackActivity screen = controller.get();
		((TextView) screen.findViewById(R.id.callback_edit_number_src)).setText("+48-601-100-200");
		((TextView) screen.findViewById(R.id.callback_edit_number_dst)).setText("0049 301234");
		tap(screen.findViewById(R.id.btn_callback_accept));
		// the destination's space is a wrong number at the service, so the error shows and the screen is ready again
		TextView status = (TextView) screen.findViewById(R.id.callback_status_text);
		await(() -> screen.getString(R.string.callback_message_wrong_destination_number).equals(status.getText().toString()));
		assertTrue(screen.findViewById(R.id.btn_callback_accept).isEnabled());
		// The rejected request must leave no session open on the server.
		assertEquals(0, callbackServer.getSessionCount());

		((TextView) screen.findViewById(R.id.callback_edit_number_dst)).setText("0049301234");
		tap(screen.findViewById(R.id.btn_callback_accept));
		await(() -> screen.getString(R.string.callback_message_clients_connected).equals(status.getText().toString()));
		assertEquals("alice", callbackServer.lastCall.get("login"));
		assertEquals("p&w=1", callbackServer.lastCall.get("password"));
		// The source's dashes are stripped before sending, so "+48-601-100-200" arrives as
		// "+48601100200".
		assertEquals("+48601100200", callbackServer.lastCall.get("source"));
		assertEquals("0049301234", callbackServer.lastCall.get("dest"));
		assertEquals("1", callbackServer.lastCall.get("type"));
		// While the call is connected, accept stays disabled so a second call cannot be started.
		assertFalse(screen.findViewById(R.id.btn_callback_accept).isEnabled());

		tap(screen.findViewById(R.id.btn_callback_endcall));
		// Ending the call must both close the server session and show the hang-up status before
		// accept is enabled again.
		await(() -> callbackServer.getSessionCount() == 0
				&& screen.getString(R.string.callback_status_hang_up).equals(status.getText().toString()));
		assertTrue(screen.findViewById(R.id.btn_callback_accept).isEnabled());
		controller.destroy();
	}

	@Test
	public void aChangedLoginEndsTheOpenSessionBeforeLoggingInAgain() throws Exception {
		callbackServer = new CallbackServer(0, 300);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(callbackServer.getPort()));
		CallbackService service = VippieApplication.getServices().getCallbackService();
		// A copy-on-write list lets the listener add events from the service's side while the test
		// thread reads the list in await.
		List<String> events = new CopyOnWriteArrayList<>();
		service.addListener(new CallbackListener() {
			public void onCallStarted() { events.add("started"); }
			public void onCallError(String text) { events.add("error " + text); }
			public void onCallFinished() { }
			public void onCallEnded() { }
			public void onStatusChanged(String status) { }
		});
		service.startCall("alice", "secret", "601100200", "301234", 1);
		await(() -> events.size() == 1);
		// hangUp is called between the two startCall calls, so the second call begins with alice's
		// session still open.
		service.hangUp(); // the session stays open
		service.startCall("bob", "secret", "601100200", "301234", 1);
		await(() -> events.size() == 2);
		service.hangUp();
		// Two "started" events and no error, with bob as the last login and a single open session,
		// show that alice's session was ended before bob logged in.
		assertEquals("[started, started]", events.toString());
		assertEquals("bob", callbackServer.lastCall.get("login"));
		assertEquals(1, callbackServer.getSessionCount());
	}

	@Test
	public void topUpPageResultDecidesTheOutcome() throws Exception {
		// Each row pairs a result page with the string resource name expected in the toast; null
		// marks the approved page, whose toast is the literal "Transaction approved".
		String[][] pages = {
				{"<transaction><status>canceled</status><resultcode>41_1</resultcode></transaction>", "transaction_voucher_wrong"},
				{"<transaction><status>canceled</status><resultcode>41_7</resultcode></transaction>", "transaction_voucher_used"},
				{"<transaction><status>canceled</status><resultcode>41_3</resultcode></transaction>", "transaction_unknown"},
				{"<transaction><status>canceled</status><resultcode>12_1</resultcode></transaction>", "transaction_canceled"},
				{"<transaction><status>canceled</status><resultcode>5</resultcode></transaction>", "transaction_canceled"},
				{"<transaction><status>approved</status></transaction>", null}};
		for (String[] page : pages) {
			// A new screen is built for each page because every outcome finishes the screen.
			TopUpActivity screen = Robolectric.buildActivity(TopUpActivity.class).setup().get();
			WebView web = (WebView) screen.findViewById(R.id.web_view_screen);
			assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://shop.example/OnlineShop/"));
			// The bridge is the object the activity registered with the WebView under the name
			// "cpjs", so calling it stands in for the page's script.
			TopUpPageCallback bridge = (TopUpPageCallback) shadowOf(web).getJavascriptInterface("cpjs");
			bridge.onPageLoaded("<head><form>Voucher <input name=code> Previous</form></head>");
			// A form page must neither finish the screen nor set noPreviousPage.
			assertFalse(screen.isFinishing() || screen.noPreviousPage);

			bridge.onPageLoaded("<head>" + page[0] + "</head>");
			assertTrue(screen.isFinishing());
			// Only the approved row may set the static flag.
			assertEquals(page[1] == null, TopUpActivity.transactionApproved);
			// getIdentifier turns the resource name from the table into its id at runtime, so the
			// table can hold names instead of ids.
			assertEquals(page[1] == null ? "Transaction approved" : screen.getString(
					screen.getResources().getIdentifier(page[1], "string", screen.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void rateOfAPrefixComesFromTheServerOverSip() throws Exception {
		saveAccount("alice", "secret", "sip.example.org");
		ActivityController<CheckrateActivity> controller = Robolectric.buildActivity(CheckrateActivity.class).setup();
		CheckrateActivity screen = controller.get();
		((TextView) screen.findViewById(R.id.checkrate_prefix)).setText("4860");
		screen.findViewById(R.id.checkrate_btn_checkrate).performClick();
		Intent reply = new Intent("com.valdadex.sip.MESSAGE_RECEIVED").setPackage(screen.getPackageName())
				.putExtra("EXTRA_MESSAGE_FROM", "sip:sip.example.org").putExtra("EXTRA_CONTENT_TYPE", "text/plain")
				.putExtra("EXTRA_MESSAGE_BODY", "Poland mobile\n0.05 EUR/min\n200 min").putExtra("EXTRA_MESSAGE_ID", "1");
		// not registered, so nothing went out and a message from the server is no answer
		screen.sendBroadcast(reply);
		process.settle();
		assertEquals("", screen.rateView.getText().toString());

		VippieApplication.reconnectIfNeeded();
		process.settle();
		// The registrar's 200 answer completes the registration that reconnectIfNeeded started.
		PJSIPWrapper.registrarAnswers(200);
		process.settle();
		screen.findViewById(R.id.checkrate_btn_checkrate).performClick();
		PJSIPWrapper.serverAnswers(200); // the server takes the request
		process.settle();
		Intent sent = null;
		// Keeps the last send-status broadcast, which belongs to the request made just above.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.valdadex.sip.MESSAGE_SEND_STATUS".equals(intent.getAction()))
				sent = intent;
		assertEquals("sip:sip.example.org", sent.getStringExtra("EXTRA_MESSAGE_TO"));
		screen.sendBroadcast(reply);
		process.settle();
		// The body's three lines fill the destination, rate and duration views in that order.
		assertEquals("Poland mobile", screen.destinationView.getText().toString());
		assertEquals("0.05 EUR/min", screen.rateView.getText().toString());
		assertEquals("200 min", screen.durationView.getText().toString());
		controller.destroy();
	}

	@Test
	public void dialerRowMenuChecksTheRateOfTheRowsNumber() throws Exception {
		AppProcess.addContact("Bob", null, "+48601100200");
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		ListView list = (ListView) dialer.findViewById(R.id.contacts_list_contacts);
		await(() -> list.getChildCount() == 1);
		list.getChildAt(0).performLongClick();
		// Clicks the fifth item of the row's menu, the one expected to open the rate check.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		Intent next;
		// Pops started intents and skips the others until CheckrateActivity's, whose prefix must
		// be the row's number.
		while ((next = shadowOf(dialer).getNextStartedActivity()) != null
				&& !next.getComponent().getClassName().equals(CheckrateActivity.class.getName()))
			;
		assertEquals("+48601100200", next.getStringExtra("EXTRA_PREFIX"));
	}
}
