package com.valdadex.sip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.ImageView;

import com.valdadex.sip.contacts.PresenceSubscriptions;
import com.valdadex.sip.contacts.PresenceSubscriptionsList;
import com.valdadex.sip.dialer.DialerActivity;
import com.valdadex.sip.messages.MessagesActivity;
import com.valdadex.sip.settings.SettingsActivity;
import com.valdadex.sip.util.GlobalDialog;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipUri;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Settings, SIP presence, the subscriptions screen, voicemail notices and sending the log. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPresenceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final AppProcess process = new AppProcess();
	/**
	 * Everything taken from the engine so far in this test; sent() appends to it, and callers
	 * clear it to look only at later output.
	 */
	private final List<String> sent = new ArrayList<>();

	@Before
	public void nothingSent() {
		// Whatever takeSent and takePresence return before the test body runs is thrown away, so
		// sent() only gathers output caused by this test's own steps.
		PJSIPWrapper.takeSent();
		PJSIPWrapper.takePresence();
	}

	/** What the engine sent so far, once the presence tasks (on their own thread) have sent all of these. */
	private List<String> sent(String... expected) throws InterruptedException {
		// Polls up to 500 times with a 20 ms sleep, about ten seconds at most, and stops as soon
		// as every expected string is in the list. Entries must match exactly, so "PUBLISH 4 "
		// with its trailing space is a different entry from "PUBLISH 4 At lunch".
		for (int i = 0; i < 500 && !sent.containsAll(Arrays.asList(expected)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle(); // the tasks may wait for it
			sent.addAll(Arrays.asList(PJSIPWrapper.takeSent()));
			sent.addAll(Arrays.asList(PJSIPWrapper.takePresence()));
		}

		// When the wait runs out, this fails with the whole collected list as its message. The
		// list returned is the field itself, so a caller's clear() empties it for the next check.
		assertTrue(sent.toString(), sent.containsAll(Arrays.asList(expected)));
		return sent;
	}

	/**
	 * A watcher's subscription request, delivered the way the engine's broadcast would deliver it;
	 * engine() settles afterwards.
	 */
	private void watcherAsks(String uri) {
		process.engine("SIP_PRESENCE_SUBSCRIPTION_REQUEST", "EXTRA_URI", uri);
	}

	@Test
	public void settingsShowTheStoreAndOnPauseHandChangesToCodecsPresenceAndXmppOnce() throws Exception {
		SipController sip = process.registered();
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = screen.get();
		assertEquals("alice", settings.findPreference("settings_key_user_name").getSummary());
		assertNotNull(settings.findPreference("settings_key_xmpp_server"));
		((ListPreference) settings.findPreference("settings_key_xmpp_server_list")).setValue("gmail.com");
		assertNull(settings.findPreference("settings_key_xmpp_server"));
		((EditTextPreference) settings.findPreference("settings_key_xmpp_user_name")).setText("alice.chat");
		((CheckBoxPreference) settings.findPreference("settings_key_G729")).setChecked(false);
		((ListPreference) settings.findPreference("settings_key_sip_presence")).setValue("4");
		((EditTextPreference) settings.findPreference("settings_key_sip_presence_status")).setText("At lunch");
		assertEquals("At lunch", settings.findPreference("settings_key_sip_presence_status").getSummary());
		// Registering published status 2 with empty text; clearing the list here means the checks
		// after pause only see what the pause causes.
		sent("PUBLISH 2 ").clear();

		screen.pause(); // a changed setting registers again, so the new status is published on
		process.settle();
		// With G729 unchecked, it goes out as "codec G729 0" and PCMU/8000 as "codec PCMU/8000 6".
		// Status 3 is published before the new registration is answered; status 4 with the new
		// text is published only after the registrar's 200 below.
		sent("codec G729 0", "codec PCMU/8000 6", "PUBLISH 3 ");
		assertEquals(4, VippieApplication.getSettings().getSipPresence());
		assertEquals("alice.chat", VippieApplication.getXmppService().getAccount().getUsername());
		assertEquals("gmail.com", VippieApplication.getXmppService().getAccount().getHost());
		PJSIPWrapper.registrarAnswers(200);
		process.settle();
		assertTrue(sip.isRegistered());
		sent("PUBLISH 4 At lunch");

		screen.resume().pause(); // nothing changed since: nothing is sent on again
		process.settle();
		assertTrue(sip.isRegistered());

		// The engine account id before the publish-method change; a different id afterwards shows
		// the restart created the account anew.
		int account = PJSIPWrapper.getAccounts()[0];
		screen.resume();
		((ListPreference) settings.findPreference("settings_key_sip_presence_publish_method")).setValue("1");
		screen.pause();
		process.settle(); // a SIP setting restarts the stack, which registers again
		assertTrue(sip.isRegistering());
		assertFalse(account == PJSIPWrapper.getAccounts()[0]);
	}

	@Test
	public void registeredPresenceIsPublishedAndSubscribedANoticeShowsInTheChatTitle() throws Exception {
		// Bob's only address is the number 123, so he is subscribed as sip:123 at the account's
		// server.
		AppProcess.addContact("Bob", null, "123");
		process.registered();
		sent("approve <sip:alice@sip.example.org>", "SUBSCRIBE sip:123@sip.example.org", "PUBLISH 2 ");
		MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class,
				new Intent().putExtra("EXTRA_ADDRESS", "123").putExtra("MESSAGES_TYPE", 0)).setup().get();
		// A presence event for Bob with status 4 and the text Lunch; the chat opened on his number
		// shows the away icon in its title.
		process.engine("SIP_PRESENCE", "EXTRA_URI", "<sip:123@sip.example.org>", "EXTRA_STATUS", 4, "EXTRA_STATUS_INFO", "Lunch");
		assertEquals(R.drawable.ic_presence_away,
				shadowOf(((ImageView) chat.findViewById(R.id.activity_title_status)).getDrawable()).getCreatedFromResId());

		VippieApplication.onConnectionLost(); // offline is published while the account is still there
		process.settle();
		sent("PUBLISH 3 ");
	}

	@Test
	public void aWatcherIsAnsweredFromItsStoredPermissionAndAnUnknownOneWaits() throws Exception {
		// Stored permissions: judging by the assertions below, value 1 leads to approve (carol)
		// and value 2 to refuse (dave), while erin has no entry.
		app.getSharedPreferences("SubscriptionPermissionsSharedPreferences", 0).edit()
				.putInt("sip:carol@sip.example.org", 1).putInt("sip:dave@sip.example.org", 2).commit();
		SipController sip = process.registered();
		watcherAsks("<sip:dave@sip.example.org>");
		watcherAsks("<sip:erin@sip.example.org>");
		watcherAsks("<sip:carol@sip.example.org>");
		sent("refuse <sip:dave@sip.example.org>", "approve <sip:carol@sip.example.org>");
		assertFalse(sent.toString().contains("erin")); // answered in turn, so before carol's
		// The unanswered watcher is kept by the presence manager under type 3, as a parsed URI
		// without angle brackets.
		assertArrayEquals(new SipUri[] { SipUri.parse("sip:erin@sip.example.org") }, sip.getPresenceManager().getUrisByType(3));
	}

	@Test
	public void movingAWatcherBetweenTheSubscriptionTabsAnswersIt() throws Exception {
		process.registered();
		watcherAsks("<sip:erin@sip.example.org>");
		PresenceSubscriptions tabs = Robolectric.buildActivity(PresenceSubscriptions.class).setup().get();
		PresenceSubscriptionsList pending = list(tabs, "pending");
		assertEquals("sip:erin@sip.example.org", pending.getListAdapter().getItem(0));
		// Choosing item 0 in the dialog for a pending watcher approves it and takes it off the
		// pending tab; item 1 for an allowed watcher refuses it and moves it to denied.
		pending.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		sent("approve <sip:erin@sip.example.org>");
		assertEquals(0, pending.getListAdapter().getCount());

		// list() builds a new list activity each time, so the tab shows its state after the
		// answer.
		PresenceSubscriptionsList allowed = list(tabs, "allowed");
		allowed.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		sent("refuse <sip:erin@sip.example.org>");
		assertEquals("sip:erin@sip.example.org", list(tabs, "denied").getListAdapter().getItem(0));
	}

	/**
	 * Switches the tab host to the tag and builds that tab's list activity from the tab spec's
	 * content intent.
	 */
	private static PresenceSubscriptionsList list(PresenceSubscriptions tabs, String tag) {
		tabs.getTabHost().setCurrentTabByTag(tag); // Robolectric embeds no tab activity: it is started on its own
		return Robolectric.buildActivity(PresenceSubscriptionsList.class,
				shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
	}

	@Test
	public void voicemailNoticesReachTheMwiHandlerWhileRegistered() {
		process.registered();
		// The same voicemail notice is broadcast once while registered and once after the
		// connection is lost. Exactly one matching log line shows that only the first notice
		// reached the handler.
		Intent mwi = new Intent("com.valdadex.sip.MWI").setPackage(app.getPackageName())
				.putExtra("EXTRA_MESSAGE_BODY", "Messages-Waiting: yes\r\nVoice-Message: 2/8");
		app.sendBroadcast(mwi);
		VippieApplication.onConnectionLost();
		process.settle();
		app.sendBroadcast(mwi);
		process.settle();
		assertEquals(1, ShadowLog.getLogsForTag("Vippie").stream()
				.filter(log -> log.msg.equals("MWI: Messages-Waiting: yes\r\nVoice-Message: 2/8")).count());
	}

	@Test
	public void sendLogsFromTheDialerMenuShowsProgressThenOpensAMailToTheSupportAddresses() throws Exception {
		process.registered(); // the app logs that the dialer's register call is ignored
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		// Drops the activities started so far, so the loop below only sees the two started from
		// the menu item with id 7.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(dialer).clickMenuItem(7);
		// the progress screen starts on the main thread and the mail on the collecting one, in either order
		Intent progress = null;
		Intent mail = null;
		// Up to 250 polls, sleeping 20 ms whenever nothing new has started; an ACTION_SEND intent
		// is the mail, and anything else is taken as the progress screen.
		for (int i = 0; i < 250 && (progress == null || mail == null); i++) {
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started == null)
				Thread.sleep(20);
			else if (Intent.ACTION_SEND.equals(started.getAction()))
				mail = started;
			else
				progress = started;
		}
		assertEquals(GlobalDialog.class.getName(), progress.getComponent().getClassName());
		// The progress intent is started here by hand, and its dialog shows the acquiring message.
		ActivityController<GlobalDialog> global = Robolectric.buildActivity(GlobalDialog.class, progress).setup();
		assertEquals("Acquiring logs", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The recipients come from the app's log_send_emails array, and the body carries the
		// package version and the warning the registered dialer logged.
		assertArrayEquals(app.getResources().getStringArray(R.array.log_send_emails), mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Package version: 1.0"));
		assertTrue(text, text.contains("W/Vippie: SipManager - register call ignored, already registered"));
		// Once the main looper runs its pending work, the progress dialog is gone and the
		// GlobalDialog activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(global.get().isFinishing());
	}
}
