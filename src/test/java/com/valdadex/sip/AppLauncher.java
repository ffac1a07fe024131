package com.valdadex.sip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the device would: the manifest's launcher activity, or the activity named by
 * -Dstart (e.g. Main, dialer.DialerActivity), then follows the activities it starts and prints what
 * each screen shows. -Dinput takes steps separated by ';': type:VIEW_ID=text, click:VIEW_ID, menu:ITEM_ID.
 * Not a test: run it with mvn test -Dtest=AppLauncher (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	private final String pkg = "com.valdadex.sip";

	@Test
	public void start() throws Exception {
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
			int id = activity.getResources().getIdentifier(target[0], "id", pkg);
			if (kv[0].equals("type"))
				((TextView) activity.findViewById(id)).setText(target[1]);
			else if (kv[0].equals("click"))
				activity.findViewById(id).performClick();
			else if (kv[0].equals("menu"))
				shadowOf(activity).clickMenuItem(id);
			shadowOf(Looper.getMainLooper()).idle();
			activity = follow(activity);
		}
	}

	private Activity launch(Intent intent) throws Exception {
		System.out.println("== " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Activity follow(Activity activity) throws Exception {
		for (int i = 0; i < 10; i++) {
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null)
				System.out.println("service started: " + service);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				System.out.println("screen " + activity.getClass().getSimpleName()
						+ (activity.isFinishing() ? " (finished)" : "") + ":");
				print(activity.getWindow().getDecorView(), "  ");
				return activity;
			}
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(pkg)) {
				System.out.println("intent out of the app: " + next);
				continue;
			}
			activity = launch(next);
		}
		return activity;
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view instanceof WebView)
			text = " url=" + shadowOf((WebView) view).getLastLoadedUrl();
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
