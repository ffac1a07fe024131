package com.valdadex.sip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;

import com.valdadex.sip.callslog.CallsLogManager;
import com.valdadex.sip.contacts.ContactsManager;
import com.valdadex.sip.dialer.DialerActivity;
import com.valdadex.sip.messages.MessageQueue;
import com.valdadex.sip.messages.MessagesManager;
import com.valdadex.sip.phonebook.PhonebookProvider;
import com.valdadex.sip.service.xmpp.core.XmppManager;
import com.valdadex.sip.services.ServiceProvider;
import com.valdadex.sip.settings.SettingsManager;
import com.valdadex.sip.settings.SipSettings;
import com.valdadex.sip.sip.SipManager;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device and the platform around the app: each test starts in a new process (the app's
 * singletons forgotten) with the phonebook stand-in and media that plays; {@link #settle} runs the app's
 * loopers and creates, binds (with the service's own binder), starts and destroys the services the app
 * starts and stops; after the test the user logs out. Use it as a JUnit {@code @Rule}.
 */
public final class AppProcess extends ExternalResource {

	private final Application app = RuntimeEnvironment.getApplication();
	/** The services running, by class name. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Override
	protected void before() {
		newProcess();
		device();
	}

	@Override
	protected void after() {
		settle(); // what the app asked for before comes first: a start left over would undo the logout's stop
		VippieApplication.logout();
		settle();
		SipSettings.resetInstance();
	}

	/**
	 * Forgets the app's singletons, as a new process starts without them. XmppManager's one instance is final: it
	 * takes a new one's state (listeners, dialog, account, contacts), keeping its event handler, which points back at
	 * it; the app's message queue then listens to it anew.
	 */
	public static void newProcess() {
		try {
			for (Class<?> singleton : new Class<?>[] { SipManager.class, ServiceProvider.class, ContactsManager.class,
					MessagesManager.class, CallsLogManager.class })
				for (Field field : singleton.getDeclaredFields())
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
						field.setAccessible(true);
						field.set(null, null);
					}
			Constructor<XmppManager> constructor = XmppManager.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			XmppManager fresh = constructor.newInstance();
			for (Field field : XmppManager.class.getDeclaredFields())
				if (!Modifier.isStatic(field.getModifiers()) && !field.getName().equals("eventListener")) {
					field.setAccessible(true);
					field.set(XmppManager.getInstance(), field.get(fresh));
				}
			Field queue = VippieApplication.class.getDeclaredField("messageQueue"); // as the app's class starts, it listens again
			queue.setAccessible(true);
			queue.set(null, new MessageQueue());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The device's phonebook (the stand-in provider, empty) and media players that play (call sounds). */
	public static void device() {
		Robolectric.setupContentProvider(PhonebookProvider.class, ContactsContract.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The device has a front camera. */
	public static void frontCamera() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
	}

	/** The user's SIP account, saved as the settings screens save it. */
	public static void saveAccount(String user, String password, String server) {
		SettingsManager store = VippieApplication.getSettings().getSettingsStore();
		store.getSetting("settings_key_user_name").setValue(user);
		store.getSetting("settings_key_password").setValue(password);
		store.getSetting("settings_key_sip_server").setValue(server);
		store.save();
	}

	/** alice's account saved, the app connected and the registrar's 200 answered. */
	public SipController registered() {
		saveAccount("alice", "secret", "sip.example.org");
		VippieApplication.reconnectIfNeeded();
		settle();
		PJSIPWrapper.registrarAnswers(200);
		settle();
		return VippieApplication.getSipManager();
	}

	/**
	 * Adds a contact to the phonebook as a contacts app does; an address with '@' is a Jabber
	 * handle, any other a mobile number. Returns the contact id.
	 */
	public static long addContact(String name, byte[] photo, String... addresses) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = data(id, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		for (String address : addresses) {
			boolean jid = address.contains("@");
			values = data(id, jid ? Im.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE);
			values.put(Data.DATA1, address);
			values.put(jid ? Im.PROTOCOL : Phone.TYPE, jid ? Im.PROTOCOL_JABBER : Phone.TYPE_MOBILE);
			resolver.insert(Data.CONTENT_URI, values);
		}
		if (photo != null) {
			values = data(id, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, photo);
			resolver.insert(Data.CONTENT_URI, values);
		}
		return id;
	}

	private static ContentValues data(long rawContactId, String mimeType) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimeType);
		return values;
	}

	/** What the engine's listener broadcasts for an event the network brings, then settled. */
	public void engine(String event, Object... extras) {
		Intent intent = new Intent("com.valdadex.sip." + event).setPackage(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		app.sendBroadcast(intent);
		settle();
	}

	/** A touch on the view, as a finger gives it (the bottom bars' buttons act on touch), then settled. */
	public void tap(Activity activity, int id) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		settle();
	}

	/** alice's account saved, the dialer opened as the app restores it and the registrar's 200 answered. */
	public ActivityController<DialerActivity> registeredDialer() {
		saveAccount("alice", "secret", "sip.example.org");
		ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class, new Intent("ACTION_RESTORE")).setup();
		settle();
		PJSIPWrapper.registrarAnswers(200);
		settle();
		return dialer;
	}

	/** Runs every live looper once (the app's own threads too). */
	public static void idleLoopers() {
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper.getThread().isAlive())
				shadowOf(looper).idle();
	}

	/** Runs the app's loopers and plays the platform for the services the app stops and starts, stops first. */
	public void settle() {
		for (int i = 0; i < 8; i++) {
			idleLoopers();
			Intent intent;
			while ((intent = shadowOf(app).getNextStoppedService()) != null)
				stop(intent);
			List<ServiceController<? extends Service>> created = new ArrayList<>();
			while ((intent = shadowOf(app).getNextStartedService()) != null)
				if (!running(intent)) // a bind records its intent as started too
					created.add(bind(intent));
			for (ServiceController<? extends Service> service : created)
				service.create().startCommand(0, 1);
		}
	}

	/** The platform starts the service the intent names, unless it runs. */
	public void start(Intent intent) {
		if (!running(intent))
			bind(intent).create().startCommand(0, 1);
	}

	/** Whether the service the intent names runs. */
	public boolean running(Intent intent) {
		return services.containsKey(name(intent));
	}

	/** The platform destroys the service the intent names, if it runs. */
	public void stop(Intent intent) {
		ServiceController<? extends Service> service = services.remove(name(intent));
		if (service != null)
			service.destroy();
	}

	private String name(Intent intent) {
		return app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
	}

	/** Builds the service; binds get its binder, known before onCreate, whose broadcast makes the app bind at once. */
	private ServiceController<? extends Service> bind(Intent intent) {
		String name = name(intent);
		try {
			services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), new Intent(intent)));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, name), services.get(name).get().onBind(intent));
		return services.get(name);
	}
}
