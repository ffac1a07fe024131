/*
 * Drives the SIP stack through the app's static entry points (reconnectIfNeeded, onConnectionLost,
 * logout) and through platform broadcasts. After each step, AppProcess.settle() plays the
 * platform's service starts and stops, and PJSIPWrapper answers for the registrar. Results are
 * read from the engine's account list, the SipController state, toasts and the ongoing
 * notification.
 */
package com.valdadex.sip;

import static com.valdadex.sip.AppProcess.saveAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valdadex.sip.service.SipService;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipController;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The SIP stack from the app's own entry points down to the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SipStackTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final AppProcess process = new AppProcess();

	/**
	 * Title and text of the notification with id 1, or null when none is posted; the title carries
	 * the registration state and the text the account URI or the failure reason, such as
	 * "Forbidden 403".
	 */
	private String[] ongoing() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		return n == null ? null : new String[] { String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)),
				String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)) };
	}

	@Test
	public void reconnectBindsTheServiceAndRegistersTheSavedAccount() {
		saveAccount("alice", "secret", "sip.example.org");
		VippieApplication.reconnectIfNeeded();
		process.settle();
		SipController sip = VippieApplication.getSipManager();
		// settle() binds and starts the services the app asked for and records them by class name,
		// so this key shows the SIP service is running.
		assertTrue(process.services.containsKey(SipService.class.getName()));
		assertTrue(sip.isRegistering());
		assertEquals(1, PJSIPWrapper.getAccounts().length);
		assertEquals("Registering...", ongoing()[0]);

		PJSIPWrapper.registrarAnswers(200);
		process.settle();
		assertTrue(sip.isRegistered());
		assertEquals("Registered", ongoing()[0]);
		assertEquals("sip:alice@sip.example.org", ongoing()[1]);
	}

	@Test
	public void aStackThatFailsToStartIsStoppedAndTheNextReconnectStartsIt() {
		saveAccount("alice", "secret", "sip.example.org");
		PJSIPWrapper.init(0, null, null, null, false); // the engine is taken: the service's init fails
		VippieApplication.reconnectIfNeeded();
		process.settle();
		// No SIP service is left in the map, so settle() destroyed it after the failed init; the
		// next reconnect starts it again and registers one account.
		assertFalse(process.services.containsKey(SipService.class.getName()));

		VippieApplication.reconnectIfNeeded();
		process.settle();
		assertTrue(VippieApplication.getSipManager().isRegistering());
		assertEquals(1, PJSIPWrapper.getAccounts().length);
	}

	@Test
	public void withoutServerOrPasswordNothingIsRegistered() {
		// An empty server gives the configure-account toast and no engine account; an empty
		// password, further down, also registers nothing but shows no toast.
		saveAccount("alice", "secret", "");
		VippieApplication.reconnectIfNeeded();
		process.settle();
		assertEquals(app.getString(R.string.error_configure_account), ShadowToast.getTextOfLatestToast());
		assertEquals(0, PJSIPWrapper.getAccounts().length);
		assertEquals("Not registered", ongoing()[0]);

		ShadowToast.reset();
		saveAccount("alice", "", "sip.example.org");
		VippieApplication.reconnectIfNeeded();
		process.settle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, PJSIPWrapper.getAccounts().length);
	}

	@Test
	public void aRefusedRegistrationShowsItsReasonAndIsRetried() {
		SipController sip = process.registered();
		PJSIPWrapper.registrarAnswers(403);
		process.settle();
		assertFalse(sip.isRegistered());
		assertEquals("Not registered", ongoing()[0]);
		assertEquals("Forbidden 403", ongoing()[1]);

		// Five seconds of main-looper time bring the retry after the 403, back to Registering.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		process.settle();
		assertTrue(sip.isRegistering());
		assertEquals("Registering...", ongoing()[0]);

		PJSIPWrapper.registrarAnswers(200);
		process.settle();
		assertEquals("Registered", ongoing()[0]);
		// The registration still holds after another 60 seconds of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(sip.isRegistered());
	}

	@Test
	public void connectionLossUnregistersAndLogoutClosesTheStack() {
		SipController sip = process.registered();
		VippieApplication.onConnectionLost();
		process.settle();
		assertFalse(sip.isRegistered());
		assertEquals(0, PJSIPWrapper.getAccounts().length);
		assertEquals("Not registered", ongoing()[0]);

		VippieApplication.logout();
		process.settle();
		// Logout removes the ongoing notification, and settle() destroys every service the app had
		// running.
		assertNull(ongoing());
		assertTrue(process.services.isEmpty());
	}

	@Test
	public void networkChangesReconnectARunningAppAndBootWaitsForTheLicence() {
		SipController sip = process.registered();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// With the active network disconnected, the connectivity broadcast unregisters and removes
		// the engine account; restoring the saved network info and broadcasting again registers
		// anew.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		process.settle();
		assertFalse(sip.isRegistered());
		assertEquals(0, PJSIPWrapper.getAccounts().length);

		VippieApplication.getSettings().getSettingsStore().getSetting("settings_key_xmpp_enabled").setValue(true);
		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		process.settle();
		assertTrue(sip.isRegistering());
		assertEquals(1, PJSIPWrapper.getAccounts().length);

		VippieApplication.logout();
		process.settle();
		// After logout, a boot broadcast leaves no service running and the app not running.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		process.settle();
		assertTrue(process.services.isEmpty());
		assertFalse(VippieApplication.isAppRunning());
	}
}
