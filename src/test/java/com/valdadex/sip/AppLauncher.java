package com.valdadex.sip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the device would: the manifest's launcher activity, or the activity named by
 * -Dstart (e.g. Main, dialer.DialerActivity), then follows the activities it starts and prints what
 * each screen shows. -Dinput takes steps separated by ';': type:VIEW_ID=text, click:VIEW_ID (or a settings entry KEY), menu:ITEM_ID (menu: prints
 * the options menu).
 * The phonebook is the stand-in PhonebookProvider; -Dphonebook fills it: "Name=number,jid@host;Name2=...".
 * More steps: pref:KEY=value (a settings entry, set as the user does on a settings screen), back:, dialog:BUTTON (-1 positive, -2 negative,
 * -3 neutral), tab:TAG (a tab of a tab screen), long:LIST_ID=ROW (context menu), row:LIST_ID=ROW (a tap on the row), item:N (its Nth item), wait:SECONDS (for network events), tap:VIEW_ID (touch, for bottom bar buttons), page:HTML (the
 * shown web page hands its HTML to its cpjs bridge, as its injected script does), sipmsg:FROM=BODY (a SIP
 * MESSAGE arrives, as the engine's listener reports it; \n in BODY is a new line), registrar:CODE (the SIP
 * registrar answers the pending registration, e.g. 200 or 403), server:CODE (the SIP server answers the
 * oldest message sent, e.g. 200 or 404), notification:ID (a tap on the notification), incoming:URI (a call arrives),
 * videocall:URI (a call with video arrives), camera:N (the front camera sees N frames of a white picture; what the
 * remote video then shows is printed; surface views have their surface while shown, as the window gives it),
 * remote:CALL_ID=CODE (the far end of the call answers: 180, 200, 486) or remote:CALL_ID=bye (hangs up),
 * dial:NUMBER (the phone's own dialer places a call), long:VIEW_ID (a long press), network:up|down (the device's network
 * changes), broadcast:ACTION[?EXTRA=value&...] (the system or the SIP service sends it,
 * e.g. android.intent.action.BOOT_COMPLETED). What the app had the SIP engine send is printed as "engine sent". -Dprosody=alice=secret,bob=secret runs a local XMPP
 * server (Prosody) with those accounts; peer:bob=login PASSWORD, then peer:bob=add/send/away/dnd/logout
 * (see XmppPeer) act as another account on it. A finished activity hands its result back as on a
 * device; services the app starts are created and bound; notifications and an open dialog are printed.
 * Not a test: run it with mvn test -Dtest=AppLauncher (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	private final String pkg = "com.valdadex.sip";
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final AppProcess process = new AppProcess();
	private final Map<String, XmppPeer> peers = new HashMap<>();
	private final Set<SurfaceView> surfaces = new HashSet<>();
	private int logged;
	private Prosody server;

	@Test
	public void start() throws Exception {
		String prosody = System.getProperty("prosody", "");
		server = prosody.isEmpty() ? null : Prosody.start(prosody.split("[=,]"));
		try {
			run();
		} finally {
			if (server != null)
				server.stop();
		}
	}

	private void run() throws Exception {
		AppProcess.device();
		AppProcess.frontCamera();
		for (String contact : System.getProperty("phonebook", "").split(";"))
			if (contact.contains("="))
				AppProcess.addContact(contact.split("=", 2)[0], null, contact.split("=", 2)[1].split(","));
		String start = System.getProperty("start");
		Intent intent = start == null || start.isEmpty()
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
				: new Intent().setClassName(pkg, pkg + "." + start);
		Activity activity = follow(launch(intent));
		String input = System.getProperty("input", "");
		for (String step : input.split(";")) {
			if (step.trim().isEmpty())
				continue;
			System.out.println("> " + step);
			String[] kv = step.split(":", 2);
			String[] target = kv[1].split("=", 2);
			int id = target[0].matches("\\d+") ? Integer.parseInt(target[0]) : activity.getResources().getIdentifier(target[0], "id", pkg);
			Preference pref = activity instanceof PreferenceActivity ? ((PreferenceActivity) activity).findPreference(target[0]) : null;
			if (kv[0].equals("pref") && pref != null) // as the user sets it on the screen
				if (pref instanceof ListPreference)
					((ListPreference) pref).setValue(target[1]);
				else if (pref instanceof CheckBoxPreference)
					((CheckBoxPreference) pref).setChecked(Boolean.parseBoolean(target[1]));
				else
					((EditTextPreference) pref).setText(target[1]);
			else if (kv[0].equals("pref"))
				if (target[1].matches("true|false"))
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(target[0], Boolean.parseBoolean(target[1])).commit();
				else
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(target[0], target[1]).commit();
			else if (kv[0].equals("peer") && target[1].startsWith("login "))
				peers.put(target[0], new XmppPeer(target[0], target[1].substring(6), server.port));
			else if (kv[0].equals("peer"))
				peers.get(target[0]).run(target[1]);
			else if (kv[0].equals("back"))
				activity.onBackPressed();
			else if (kv[0].equals("dialog"))
				ShadowAlertDialog.getLatestAlertDialog().getButton(Integer.parseInt(target[0])).performClick();
			else if (kv[0].equals("long") && target.length == 1)
				activity.findViewById(id).performLongClick();
			else if (kv[0].equals("dial")) // the phone's own dialer places a call
				activity.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, kv[1]),
						null, new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								System.out.println("native call: " + (getResultData() == null ? "cancelled" : "goes on to " + getResultData()));
							}
						}, null, Activity.RESULT_OK, kv[1], null);
			else if (kv[0].equals("long"))
				((ViewGroup) activity.findViewById(id)).getChildAt(Integer.parseInt(target[1])).performLongClick();
			else if (kv[0].equals("row")) {
				ListView list = (ListView) activity.findViewById(id);
				list.performItemClick(list.getChildAt(Integer.parseInt(target[1])), Integer.parseInt(target[1]), 0);
			}
			else if (kv[0].equals("item"))
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(id);
			else if (kv[0].equals("wait"))
				for (int i = 0; i < 10 * Integer.parseInt(target[0]); i++) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				}
			else if (kv[0].equals("type"))
				((TextView) activity.findViewById(id)).setText(target[1]);
			else if (kv[0].equals("click") && pref != null) // a settings entry
				pref.getOnPreferenceClickListener().onPreferenceClick(pref);
			else if (kv[0].equals("click")) { // a view of the screen, else of the dialog it shows
				View view = activity.findViewById(id) != null ? activity.findViewById(id) : ShadowDialog.getLatestDialog().findViewById(id);
				if (view.isEnabled())
					view.performClick();
				else
					System.out.println("(not enabled)");
			}
			else if (kv[0].equals("menu") && kv[1].isEmpty()) { // prints the options menu
				RoboMenu menu = new RoboMenu(activity);
				activity.onCreateOptionsMenu(menu);
				activity.onPrepareOptionsMenu(menu);
				for (int j = 0; j < menu.size(); j++)
					if (menu.getItem(j).isVisible())
						System.out.println("  menu item " + ((menu.getItem(j).getItemId() >>> 24) == 0x7f ? activity.getResources()
								.getResourceEntryName(menu.getItem(j).getItemId()) : menu.getItem(j).getItemId()) + ": " + menu.getItem(j).getTitle());
			} else if (kv[0].equals("menu"))
				shadowOf(activity).clickMenuItem(id);
			else if (kv[0].equals("tap"))
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
					activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
			else if (kv[0].equals("network")) {
				boolean up = kv[1].equals("up");
				shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
						ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
								ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
				activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			} else if (kv[0].equals("broadcast")) { // ACTION or ACTION?EXTRA=value&EXTRA=123 (digits: an int)
				Intent broadcast = new Intent(kv[1].split("\\?")[0]);
				for (String extra : kv[1].contains("?") ? kv[1].split("\\?", 2)[1].split("&") : new String[0])
					if (extra.split("=", 2)[1].matches("-?\\d+"))
						broadcast.setPackage(pkg).putExtra(extra.split("=", 2)[0], Integer.parseInt(extra.split("=", 2)[1]));
					else
						broadcast.setPackage(pkg).putExtra(extra.split("=", 2)[0], extra.split("=", 2)[1]);
				activity.sendBroadcast(broadcast);
			}
			else if (kv[0].equals("tab")) { // a tab of a tab screen, its activity opened on its own (Robolectric embeds none)
				TabHost tabs = ((TabActivity) activity).getTabHost();
				tabs.setCurrentTabByTag(kv[1]);
				activity = launch(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
			}
			else if (kv[0].equals("registrar"))
				PJSIPWrapper.registrarAnswers(Integer.parseInt(kv[1]));
			else if (kv[0].equals("server"))
				PJSIPWrapper.serverAnswers(Integer.parseInt(kv[1]));
			else if (kv[0].equals("notification")) // a tap on it
				shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id).contentIntent.send();
			else if (kv[0].equals("incoming"))
				System.out.println("call id " + PJSIPWrapper.callArrives(kv[1]));
			else if (kv[0].equals("videocall"))
				System.out.println("call id " + PJSIPWrapper.callArrives(kv[1], true));
			else if (kv[0].equals("camera"))
				camera(activity, Integer.parseInt(kv[1]));
			else if (kv[0].equals("remote") && target[1].equals("bye"))
				PJSIPWrapper.remoteHangsUp(Integer.parseInt(target[0]));
			else if (kv[0].equals("remote"))
				PJSIPWrapper.remoteAnswers(Integer.parseInt(target[0]), Integer.parseInt(target[1]));
			else if (kv[0].equals("sipmsg"))
				activity.sendBroadcast(new Intent("com.valdadex.sip.MESSAGE_RECEIVED").setPackage(pkg)
						.putExtra("EXTRA_MESSAGE_FROM", target[0]).putExtra("EXTRA_CONTENT_TYPE", "text/plain")
						.putExtra("EXTRA_MESSAGE_BODY", target[1].replace("\\n", "\n")).putExtra("EXTRA_MESSAGE_ID", "1"));
			else if (kv[0].equals("page")) {
				Object bridge = shadowOf(findWebView(activity.getWindow().getDecorView())).getJavascriptInterface("cpjs");
				bridge.getClass().getMethod("onPageLoaded", String.class).invoke(bridge, kv[1]);
			}
			shadowOf(Looper.getMainLooper()).idle();
			activity = follow(activity);
		}
	}

	private Activity launch(Intent intent) throws Exception {
		System.out.println("== " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty())
			stack.peek().pause();
		for (ActivityController<? extends Activity> open : stack) // REORDER_TO_FRONT: the open one comes forward
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && open.get().getClass() == cls && !open.get().isFinishing()) {
				stack.remove(open);
				stack.push(open.newIntent(intent).resume());
				return open.get();
			}
		stack.push(Robolectric.buildActivity(cls, intent).setup());
		return stack.peek().get();
	}

	private Activity follow(Activity activity) throws Exception {
		for (int i = 0; i < 10; i++) {
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
			}
			AppProcess.idleLoopers(); // the app's own threads too
			Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			if (stopped != null && process.running(stopped)) {
				System.out.println("service stopped: " + stopped);
				process.stop(stopped);
				i--; // a stop comes before the start that follows it
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				System.out.println("service started: " + service);
				process.start(service); // binds get the service's binder, as on a device
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null && activity.isFinishing() && stack.size() > 1) {
				ActivityController<? extends Activity> done = stack.pop();
				done.pause().stop().destroy();
				activity = stack.peek().get();
				if (shadowOf(done.get()).getResultIntent() != null) // a screen started for a result set one
					shadowOf(activity).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
				stack.peek().resume();
				System.out.println("back to " + activity.getClass().getSimpleName());
				i--;
				continue;
			}
			if (next == null) {
				Set<SurfaceView> shown = new HashSet<>();
				shownSurfaces(activity.getWindow().getDecorView(), shown);
				for (SurfaceView view : new ArrayList<>(surfaces))
					if (!shown.contains(view))
						surface(view, false);
				for (SurfaceView view : shown)
					if (!surfaces.contains(view))
						surface(view, true);
				NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				for (StatusBarNotification n : nm.getActiveNotifications())
					System.out.println("notification " + n.getId() + ": " + shadowOf(n.getNotification()).getContentTitle()
							+ " / " + shadowOf(n.getNotification()).getContentText());
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (dialog != null && dialog.isShowing())
					System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
				for (int j = 0; dialog != null && dialog.isShowing() && dialog.getListView() != null && j < dialog.getListView().getCount(); j++)
					System.out.println("  item " + j + ": " + dialog.getListView().getAdapter().getItem(j));
				for (; logged < ShadowLog.getLogsForTag("Vippie").size(); logged++) // what the app logs
					System.out.println("log: " + ShadowLog.getLogsForTag("Vippie").get(logged).msg);
				String sent = String.join("; ", java.util.stream.Stream.concat(Arrays.stream(PJSIPWrapper.takeSent()),
						Arrays.stream(PJSIPWrapper.takePresence())).toArray(String[]::new));
				if (!sent.isEmpty())
					System.out.println("engine sent: " + sent);
				System.out.println("screen " + activity.getClass().getSimpleName()
						+ (activity.isFinishing() ? " (finished)" : "") + ":");
				if (activity instanceof PreferenceActivity)
					print(((PreferenceActivity) activity).getPreferenceScreen(), "  ");
				else
					print(activity.getWindow().getDecorView(), "  ");
				return activity;
			}
			ResolveInfo target = next.getComponent() == null ? activity.getPackageManager().resolveActivity(next, 0) : null;
			if (target != null) // an implicit intent one of the app's activities answers
				next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(pkg)) {
				System.out.println("intent out of the app: " + next);
				for (String key : next.getExtras() == null ? new HashSet<String>() : next.getExtras().keySet())
					System.out.println("  " + key + ": " + (next.getExtras().get(key) instanceof String[]
							? String.join(", ", (String[]) next.getExtras().get(key)) : next.getExtras().get(key)));
				continue;
			}
			activity = launch(next);
		}
		return activity;
	}

	private static void shownSurfaces(View view, Set<SurfaceView> shown) {
		if (view instanceof SurfaceView && view.isShown())
			shown.add((SurfaceView) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			shownSurfaces(((ViewGroup) view).getChildAt(i), shown);
	}

	/** The window gives a surface view its surface, or takes it away. */
	private void surface(SurfaceView view, boolean created) {
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks()))
			if (created) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
			} else
				callback.surfaceDestroyed(holder);
		if (created)
			surfaces.add(view);
		else
			surfaces.remove(view);
	}

	/** The camera of the call screen's preview sees n frames of a white picture; prints what the remote video shows. */
	private void camera(Activity activity, int n) throws Exception {
		View preview = activity.findViewById(activity.getResources().getIdentifier("calling_video_preview", "id", pkg));
		for (int i = 0; i < 50 && !(Boolean) field(preview, "surfaceReady"); i++) // it starts on a thread of its own
			Thread.sleep(100);
		Camera camera = (Camera) field(preview, "camera");
		if (camera == null) {
			System.out.println("camera: off");
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: Y 235, U and V 128
		Arrays.fill(frame, 0, size.width * size.height, (byte) 235);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		for (int i = 0; i < n; i++)
			shadowOf(camera).invokePreviewCallback(frame.clone());
		Thread.sleep(300);
		Object thread = field(activity.findViewById(activity.getResources().getIdentifier("calling_video_remote", "id", pkg)), "renderThread");
		int[] pixels = thread == null ? null : (int[]) field(thread, "pixels");
		System.out.println("camera: " + size.width + "x" + size.height + ", remote video: " + (pixels == null || pixels.length == 0 ? "no frame"
				: field(thread, "bitmapWidth") + "x" + field(thread, "bitmapHeight") + " pixels #" + Integer.toHexString(pixels[0])
				+ " to #" + Integer.toHexString(pixels[pixels.length - 1])));
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static WebView findWebView(View view) {
		WebView found = view instanceof WebView ? (WebView) view : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = findWebView(((ViewGroup) view).getChildAt(i));
		return found;
	}

	/** A settings screen: each entry's key, title and summary, as its list shows them. */
	private void print(Preference pref, String indent) {
		System.out.println(indent + pref.getClass().getSimpleName() + " " + pref.getKey() + " \"" + pref.getTitle() + "\" " + pref.getSummary()
				+ (pref.isEnabled() || pref instanceof PreferenceGroup ? "" : " (disabled)"));
		for (int i = 0; pref instanceof PreferenceGroup && i < ((PreferenceGroup) pref).getPreferenceCount(); i++)
			print(((PreferenceGroup) pref).getPreference(i), indent + "  ");
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view instanceof WebView)
			text = " url=" + shadowOf((WebView) view).getLastLoadedUrl();
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
				&& shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() > 0)
			text = " " + view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
