package com.valdadex.sip.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdadex.sip.AppProcess;
import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.dialer.CallingActivity;
import com.valdadex.sip.dialer.DialerActivity;
import com.valdadex.sip.dialer.NativeCallmodeActivity;
import com.valdadex.sip.dialer.SplashActivity;
import com.valdadex.sip.messages.MessagesActivity;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The dialer, the call screen and the calls manager down to the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final AppProcess process = new AppProcess();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private ActivityController<DialerActivity> dialer;

	@Before
	public void registeredDialer() {
		dialer = process.registeredDialer();
		PJSIPWrapper.takeSent();
	}

	private void type(Activity activity, String digits) {
		for (char digit : digits.toCharArray())
			process.tap(activity, activity.getResources().getIdentifier("dialpad_btn_" + digit, "id", app.getPackageName()));
	}

	/** The screen the app started last, opened as the system would. */
	private <T extends Activity> ActivityController<T> started(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		process.settle();
		return screen;
	}

	private ActivityController<CallingActivity> call(String digits) {
		type(dialer.get(), digits);
		process.tap(dialer.get(), R.id.btn_dialer_call);
		return started(CallingActivity.class);
	}

	private static int callId(ActivityController<CallingActivity> screen) {
		return screen.getIntent().getIntExtra("EXTRA_CALL_ID", -1);
	}

	/** The rows of the screen's calls list: "name: state". */
	private static List<String> rows(ActivityController<CallingActivity> screen) {
		ListView list = screen.get().findViewById(R.id.calls_list_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.calls_list_row_number)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.calls_list_row_state)).getText());
		}
		return rows;
	}

	private void menu(ActivityController<CallingActivity> screen, int item) {
		shadowOf(screen.get()).clickMenuItem(item);
		process.settle();
	}

	private CallSoundManager sounds() {
		return (CallSoundManager) VippieApplication.getSipManager().getCallSoundManager();
	}

	@Test
	public void aDialledNumberIsCalledAndTheScreenFollowsTheCall() {
		ActivityController<CallingActivity> screen = call("102");
		int id = callId(screen);
		assertEquals(Arrays.asList("102: Dialing"), rows(screen));
		assertEquals("102", ((TextView) screen.get().findViewById(R.id.calling_name)).getText().toString());
		assertTrue(sounds().dialingPlayer.isPlaying());

		PJSIPWrapper.remoteAnswers(id, 180);
		process.settle();
		assertEquals(Arrays.asList("102: Ringing"), rows(screen));
		PJSIPWrapper.remoteAnswers(id, 200);
		process.settle();
		assertEquals(Arrays.asList("102: Connected"), rows(screen));
		assertNull(sounds().dialingPlayer);
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.calling_timer).getVisibility());

		PJSIPWrapper.remoteHangsUp(id);
		process.settle();
		assertEquals(Arrays.asList("102: Call ended"), rows(screen));
		assertFalse(screen.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void withoutRegistrationNothingIsCalled() {
		PJSIPWrapper.registrarAnswers(403);
		process.settle();
		type(dialer.get(), "102");
		process.tap(dialer.get(), R.id.btn_dialer_call);
		assertEquals(app.getString(R.string.regstate_default_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aRefusedRegistrationsDialogCancelledWithBackComesAgainOnTheNextRefusal() {
		PJSIPWrapper.registrarAnswers(403);
		process.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.regstate_authentification_error), shadowOf(dialog).getMessage());
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // registering again
		process.settle();
		PJSIPWrapper.registrarAnswers(200);
		process.settle();
		PJSIPWrapper.registrarAnswers(403);
		process.settle();
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void inACallTheKeypadMuteHoldSpeakerVolumeAndChatWork() {
		ActivityController<CallingActivity> screen = call("102");
		int id = callId(screen);
		PJSIPWrapper.remoteAnswers(id, 200);
		process.settle();

		process.tap(screen.get(), R.id.btn_calling_dialpad);
		type(screen.get(), "50");
		assertEquals(Arrays.asList("DTMF " + id + " 5", "DTMF " + id + " 0"), Arrays.asList(PJSIPWrapper.takeSent()));

		menu(screen, R.id.calling_menu_mute);
		assertTrue(sounds().isMicMuted());
		menu(screen, R.id.calling_menu_hold);
		assertEquals(Arrays.asList("102: On hold"), rows(screen));
		menu(screen, R.id.calling_menu_hold);
		assertEquals(Arrays.asList("102: Connected"), rows(screen));
		menu(screen, R.id.calling_menu_speaker);
		assertTrue(audio.isSpeakerphoneOn());
		menu(screen, R.id.calling_menu_speaker);
		assertFalse(audio.isSpeakerphoneOn());

		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		assertTrue(screen.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		menu(screen, R.id.calling_menu_chat);
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(MessagesActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("sip:102@sip.example.org", chat.getStringExtra("EXTRA_ADDRESS"));

		process.tap(screen.get(), R.id.btn_calling_endcall);
		assertEquals(Arrays.asList("102: Call ended"), rows(screen));
		assertFalse(sounds().isMicMuted());
	}

	@Test
	public void aSecondCallHoldsTheFirstAndCallsAreJoinedAndTransferred() {
		ActivityController<CallingActivity> screen = call("102");
		int first = callId(screen);
		PJSIPWrapper.remoteAnswers(first, 200);
		process.settle();
		menu(screen, R.id.calling_menu_addcall);
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals("ACTION_RESTORE", back.getAction());
		dialer.newIntent(back);
		type(dialer.get(), "103");
		process.tap(dialer.get(), R.id.btn_dialer_call); // the screen open follows the new call too
		assertEquals("com.valdadex.sip.ACTION_SIP_OUTGOING_CALL", shadowOf(app).getNextStartedActivity().getAction());
		int second = first + 1;
		PJSIPWrapper.remoteAnswers(second, 200);
		process.settle();
		assertEquals(Arrays.asList("102: On hold", "103: Connected"), rows(screen));

		menu(screen, R.id.calling_menu_conference);
		assertEquals(Arrays.asList("102\n103: Connected"), rows(screen));
		RoboMenu shown = new RoboMenu(screen.get());
		screen.get().onCreateOptionsMenu(shown);
		screen.get().onPrepareOptionsMenu(shown);
		assertEquals(app.getString(R.string.menu_conference_end), shown.findItem(R.id.calling_menu_conference).getTitle());
		menu(screen, R.id.calling_menu_conference);
		assertEquals(Arrays.asList("102: Connected", "103: Connected"), rows(screen));

		ListView list = screen.get().findViewById(R.id.calls_list_list);
		for (int i = 0; i < 2; i++)
			list.getAdapter().getView(i, null, list).findViewById(R.id.calls_list_row_checkbox).performClick();
		menu(screen, R.id.calling_menu_conference); // the selected calls
		assertEquals(Arrays.asList("102\n103: Connected"), rows(screen));
		menu(screen, R.id.calling_menu_conference);
		for (int i = 0; i < 2; i++)
			list.getAdapter().getView(i, null, list).findViewById(R.id.calls_list_row_checkbox).performClick();
		menu(screen, R.id.calling_menu_transfer);
		assertEquals(Arrays.asList("REFER " + first + " to call " + second), Arrays.asList(PJSIPWrapper.takeSent()));

		for (int i = 0; i < 2; i++) // unselected: the active call goes to a number picked in the dialer
			list.getAdapter().getView(i, null, list).findViewById(R.id.calls_list_row_checkbox).performClick();
		menu(screen, R.id.calling_menu_transfer);
		dialer.newIntent(shadowOf(app).getNextStartedActivity());
		type(dialer.get(), "104");
		process.tap(dialer.get(), R.id.btn_dialer_call);
		screen.newIntent(shadowOf(app).getNextStartedActivity());
		process.settle();
		assertEquals(Arrays.asList("REFER " + first + " sip:104@sip.example.org"), Arrays.asList(PJSIPWrapper.takeSent()));
		assertEquals(Arrays.asList("102: Call ended", "103: Connected"), rows(screen));
		process.tap(screen.get(), R.id.btn_calling_endcall); // the call that is left is active and ends
		assertEquals(Arrays.asList("102: Call ended", "103: Call ended"), rows(screen));
	}

	@Test
	public void anIncomingCallRingsAndIsAnsweredOrRefused() throws Exception {
		int id = PJSIPWrapper.callArrives("sip:bob@sip.example.org");
		process.settle();
		ActivityController<CallingActivity> screen = started(CallingActivity.class);
		assertEquals(Arrays.asList("bob: Incoming call"), rows(screen));
		assertNotNull(sounds().ringtoneThread);
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		for (int i = 0; i < 100 && vibrator.getMilliseconds() == 0; i++) // it rings on its own thread
			Thread.sleep(20);
		assertEquals(300, vibrator.getMilliseconds());

		process.tap(screen.get(), R.id.btn_calling_accept);
		assertEquals(Arrays.asList("answer " + id + " 200"), Arrays.asList(PJSIPWrapper.takeSent()));
		assertEquals(Arrays.asList("bob: Connected"), rows(screen));
		assertNull(sounds().ringtoneThread);

		int other = PJSIPWrapper.callArrives("sip:carol@sip.example.org");
		process.settle();
		screen.newIntent(shadowOf(app).getNextStartedActivity());
		assertEquals(Arrays.asList("bob: Connected", "carol: Incoming call"), rows(screen));
		process.tap(screen.get(), R.id.btn_calling_endcall);
		assertEquals(Arrays.asList("answer " + other + " 486"), Arrays.asList(PJSIPWrapper.takeSent()));
		assertNull(sounds().ringtoneThread);
	}

	@Test
	public void aPhoneCallIsOfferedToTheAppWhileRegistered() {
		List<String> goesOn = new ArrayList<>();
		BroadcastReceiver result = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				goesOn.add(getResultData());
			}
		};
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		app.sendOrderedBroadcast(call, null, result, null, Activity.RESULT_OK, "555", null);
		process.settle();
		ActivityController<NativeCallmodeActivity> offer = started(NativeCallmodeActivity.class);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent phone = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, phone.getAction());
		assertEquals("tel:555", phone.getDataString());
		app.sendOrderedBroadcast(call, null, result, null, Activity.RESULT_OK, "555", null);
		process.settle();
		assertTrue(offer.get().isFinishing());

		app.sendOrderedBroadcast(call, null, result, null, Activity.RESULT_OK, "556", null);
		process.settle();
		started(NativeCallmodeActivity.class);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		process.settle();
		started(CallingActivity.class);
		assertEquals(Arrays.asList(null, "555", null), goesOn);

		PJSIPWrapper.registrarAnswers(403);
		process.settle();
		app.sendOrderedBroadcast(call, null, result, null, Activity.RESULT_OK, "557", null);
		process.settle();
		assertEquals("557", goesOn.get(3));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private int listed() throws InterruptedException {
		ListView list = dialer.get().findViewById(R.id.contacts_list_contacts);
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) { // the dialer loads its list on a thread
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getAdapter().getCount();
	}

	@Test
	public void theDialerShowsRegistrationFiltersResetsOnALongPressAndSplashesWithoutAction() throws Exception {
		assertEquals(app.getString(R.string.account_registered),
				((TextView) dialer.get().findViewById(R.id.status_register)).getText().toString());
		AppProcess.addContact("Anna", null, "555123");
		AppProcess.addContact("Bob", null, "666");
		dialer.pause().resume();
		assertEquals(2, listed());
		type(dialer.get(), "55");
		assertEquals(1, listed());
		dialer.get().findViewById(R.id.dialpad_btn_1).performLongClick();
		assertEquals("", ((TextView) dialer.get().findViewById(R.id.dialpad_number)).getText().toString());
		assertEquals(2, listed());

		dialer.newIntent(new Intent(app, DialerActivity.class));
		ActivityController<SplashActivity> splash = started(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.get().isFinishing());

		shadowOf(dialer.get()).clickMenuItem(8);
		process.settle();
		assertTrue(dialer.get().isFinishing());
		assertTrue(process.services.isEmpty());
	}
}
