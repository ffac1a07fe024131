package com.valdadex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valdadex.sip.service.SipService;
import com.valdadex.sip.settings.SettingsManager;
import com.valdadex.sip.settings.SipSettings;
import com.valdadex.sip.sip.SipManager;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The SIP stack from the app's own entry points down to the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SipStackTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Before
	public void newProcess() throws Exception {
		for (String name : new String[] { "instance", "serviceBinder" }) {
			Field field = SipManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@After
	public void logout() {
		VippieApplication.logout();
		settle();
		SipSettings.resetInstance();
	}

	/** Runs the app's loopers and plays the platform for the services the app starts and stops. */
	private void settle() {
		for (int i = 0; i < 6; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper.getThread().isAlive())
					shadowOf(looper).idle();
			Intent intent;
			List<ServiceController<? extends Service>> created = new ArrayList<>();
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
				if (services.containsKey(name))
					continue; // a bind records its intent as started too
				try {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), new Intent(intent)));
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				// known before onCreate, whose broadcast makes the app bind at once (on its own thread)
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
						new ComponentName(app, name), services.get(name).get().onBind(intent));
				created.add(services.get(name));
			}
			for (ServiceController<? extends Service> service : created)
				service.create().startCommand(0, 1);
			while ((intent = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> service = services.remove(
						app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
				if (service != null)
					service.destroy();
			}
		}
	}

	private static void saveAccount(String user, String password, String server) {
		SettingsManager store = VippieApplication.getSettings().getSettingsStore();
		store.getSetting("settings_key_user_name").setValue(user);
		store.getSetting("settings_key_password").setValue(password);
		store.getSetting("settings_key_sip_server").setValue(server);
		store.save();
	}

	private SipController registered() {
		saveAccount("alice", "secret", "sip.example.org");
		VippieApplication.reconnectIfNeeded();
		settle();
		PJSIPWrapper.registrarAnswers(200);
		settle();
		return VippieApplication.getSipManager();
	}

	private String[] ongoing() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		return n == null ? null : new String[] { String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)),
				String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)) };
	}

	@Test
	public void reconnectBindsTheServiceAndRegistersTheSavedAccount() {
		saveAccount("alice", "secret", "sip.example.org");
		VippieApplication.reconnectIfNeeded();
		settle();
		SipController sip = VippieApplication.getSipManager();
		assertTrue(services.containsKey(SipService.class.getName()));
		assertTrue(sip.isRegistering());
		assertEquals(1, PJSIPWrapper.getAccounts().length);
		assertEquals("Registering...", ongoing()[0]);

		PJSIPWrapper.registrarAnswers(200);
		settle();
		assertTrue(sip.isRegistered());
		assertEquals("Registered", ongoing()[0]);
		assertEquals("sip:alice@sip.example.org", ongoing()[1]);
	}

	@Test
	public void withoutServerOrPasswordNothingIsRegistered() {
		saveAccount("alice", "secret", "");
		VippieApplication.reconnectIfNeeded();
		settle();
		assertEquals(app.getString(R.string.error_configure_account), ShadowToast.getTextOfLatestToast());
		assertEquals(0, PJSIPWrapper.getAccounts().length);
		assertEquals("Not registered", ongoing()[0]);

		ShadowToast.reset();
		saveAccount("alice", "", "sip.example.org");
		VippieApplication.reconnectIfNeeded();
		settle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, PJSIPWrapper.getAccounts().length);
	}

	@Test
	public void aRefusedRegistrationShowsItsReasonAndIsRetried() {
		SipController sip = registered();
		PJSIPWrapper.registrarAnswers(403);
		settle();
		assertFalse(sip.isRegistered());
		assertEquals("Not registered", ongoing()[0]);
		assertEquals("Forbidden 403", ongoing()[1]);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		assertTrue(sip.isRegistering());
		assertEquals("Registering...", ongoing()[0]);

		PJSIPWrapper.registrarAnswers(200);
		settle();
		assertEquals("Registered", ongoing()[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(sip.isRegistered());
	}

	@Test
	public void connectionLossUnregistersAndLogoutClosesTheStack() {
		SipController sip = registered();
		VippieApplication.onConnectionLost();
		settle();
		assertFalse(sip.isRegistered());
		assertEquals(0, PJSIPWrapper.getAccounts().length);
		assertEquals("Not registered", ongoing()[0]);

		VippieApplication.logout();
		settle();
		assertNull(ongoing());
		assertTrue(services.isEmpty());
	}

	@Test
	public void networkChangesReconnectARunningAppAndBootWaitsForTheLicence() {
		SipController sip = registered();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertFalse(sip.isRegistered());
		assertEquals(0, PJSIPWrapper.getAccounts().length);

		VippieApplication.getSettings().getSettingsStore().getSetting("settings_key_xmpp_enabled").setValue(true);
		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertTrue(sip.isRegistering());
		assertEquals(1, PJSIPWrapper.getAccounts().length);

		VippieApplication.logout();
		settle();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertTrue(services.isEmpty());
		assertFalse(VippieApplication.isAppRunning());
	}
}
