/*
 * End-to-end tests of the app's XMPP features against a real local Prosody server holding three
 * accounts. Each test starts the server and opens the dialer, which makes the app ask for its XMPP
 * service; the AppProcess rule then creates that service. The account comes in through the
 * settings screen or the settings store. The tests then watch the account notification, list rows,
 * the message tables and Smack peers. Work happens on Smack and app threads, so checks go through
 * waitFor, which idles the main looper and polls. After each test the opened screens, the app's
 * service, the peers and the server are stopped in that order.
 */
package com.valdadex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdadex.sip.contacts.ContactsActivity;
import com.valdadex.sip.contacts.XmppContactActivity;
import com.valdadex.sip.dialer.DialerActivity;
import com.valdadex.sip.messages.MessagesActivity;
import com.valdadex.sip.messages.MsgThreadsActivity;
import com.valdadex.sip.service.xmpp.XmppManagerInterface;
import com.valdadex.sip.service.xmpp.core.ContactRepository;
import com.valdadex.sip.service.xmpp.core.XmppService;
import com.valdadex.sip.settings.SettingsActivity;
import com.valdadex.sip.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** XMPP chat over Smack and a local prosody, from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class XmppTest {

	/**
	 * User and password pairs created on the server; all three accounts share one password.
	 */
	private static final String[] USERS = { "alice", "secret", "bob", "secret", "carol", "secret" };

	@Rule
	public final AppProcess process = new AppProcess();
	private final Context app = RuntimeEnvironment.getApplication();
	private final XmppManagerInterface xmpp = VippieApplication.getXmppService();
	/**
	 * Every screen opened through open, so stopAll can take each one down.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private final List<XmppPeer> peers = new ArrayList<>();
	private Prosody server;
	private String[] account;

	@Before
	public void startServer() throws Exception {
		server = Prosody.start(USERS);
		// Key and value pairs for the app's account; "true" is stored as a boolean, every other
		// value as a string, as enterSettings and the store loop both do. Built here because the
		// port is only known once the server has started.
		account = new String[] { "settings_key_xmpp_enabled", "true", "settings_key_xmpp_user_name", "alice",
				"settings_key_xmpp_password", "secret", "settings_key_xmpp_server", "127.0.0.1",
				"settings_key_xmpp_port", String.valueOf(server.port), "settings_key_xmpp_service", "localhost",
				"settings_key_display_name", "Alice" };
	}

	@After
	public void stopAll() throws Exception {
		// Screens go first and the service is shut down before the peers disconnect; the server
		// stops last.
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
		xmpp.shutdown();
		for (XmppPeer peer : peers)
			peer.connection.disconnect();
		server.stop();
	}

	/** The dialer starts the app; the system creates the service the app asks for. */
	private DialerActivity startApp() throws Exception {
		DialerActivity dialer = open(DialerActivity.class, new Intent());
		// Robolectric only records service starts, so the test waits for the recorded XmppService
		// intent and has the process rule create the service from it.
		Intent started = waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			return i != null && XmppService.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : null;
		});
		process.start(started);
		((ContactRepository) xmpp.getContactRepository()).reload(); // a new process caches no contacts
		return dialer;
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setClass aims the caller's intent, with its extras, at the activity class; setup runs it
		// up to resumed.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup();
		screens.add(c);
		return c.get();
	}

	/** The user edits the settings screen and leaves it. */
	private void enterSettings(String... keyValues) {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		// Even indexes hold keys and the next index holds the value. The values are committed
		// while the settings screen is open, and the screen is then paused, stopped and destroyed.
		for (int i = 0; i < keyValues.length; i += 2)
			if (keyValues[i + 1].equals("true"))
				PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(keyValues[i], true).commit();
			else
				PreferenceManager.getDefaultSharedPreferences(app).edit().putString(keyValues[i], keyValues[i + 1]).commit();
		settings.pause().stop().destroy();
	}

	private XmppPeer peer(String user) throws Exception {
		// Peers log in with the shared password on the port the server got.
		XmppPeer peer = new XmppPeer(user, "secret", server.port);
		peers.add(peer);
		return peer;
	}

	private static <T> T waitFor(Callable<T> value) throws Exception {
		// Up to 150 rounds of idle, check and 100 ms sleep, about 15 s in all. A result counts
		// once it is non-null and not Boolean.FALSE. The callable can therefore return a boolean
		// or the object to wait for, which is then handed back.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.call();
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	private String notification10() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification under id 10, rendered as "title / text" to match strings such as
		// "Registered / alice@localhost"; null if none is posted.
		Notification n = shadowOf(nm).getNotification(10);
		return n == null ? null : shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText();
	}

	private static String query(String sql, String... args) {
		// Returns the first column of the first row, or null if there is no row;
		// try-with-resources closes the cursor.
		try (Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** The texts and icons of a list's rows, as "text icon-resource" per row. */
	private static List<String> rows(ListView list) {
		// Idles first so pending adapter changes reach the list; each row is built afresh with
		// getView and no view to recycle.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			describe(list.getAdapter().getView(i, null, list), row);
			rows.add(row.toString().trim());
		}
		return rows;
	}

	private static void describe(View view, StringBuilder out) {
		// Hidden or gone views are skipped with all their children. Non-empty texts and image
		// resource entry names are appended depth-first in view order, giving rows such as
		// "ic_presence_online Bob".
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append(' ');
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			out.append(view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId())).append(' ');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}

	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		// Reads and clears the latest toast, so the next call only sees toasts shown after this
		// one.
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	@Test
	public void theSettingsAccountLogsInAndAWrongPasswordBringsTheErrorDialog() throws Exception {
		DialerActivity dialer = startApp();
		enterSettings(account);
		// Once the account is entered, both the notification and the dialer's status line must
		// report registration.
		waitFor(() -> "Registered / alice@localhost".equals(notification10()));
		TextView status = dialer.findViewById(R.id.xmpp_account_status);
		waitFor(() -> app.getString(R.string.account_registered).equals(status.getText().toString()));

		// A wrong password brings the error dialog, whose message ends with the JID, and the
		// notification falls back to not registered.
		enterSettings("settings_key_xmpp_password", "wrong");
		AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals(app.getString(R.string.xmpp_regstate_error_title), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.regstate_authentification_error) + "\nalice@localhost", shadowOf(dialog).getMessage());
		assertEquals("Not registered / alice@localhost", notification10());
		dialog.cancel(); // the back key: the next failure brings the dialog again
		enterSettings("settings_key_xmpp_password", "wrong again");
		// Waits for a dialog other than the cancelled one, so a reused dialog would not pass.
		AlertDialog again = waitFor(() -> ShadowAlertDialog.getLatestDialog() != dialog ? (AlertDialog) ShadowAlertDialog.getLatestDialog() : null);
		// Drains every activity start recorded so far, so the next one read comes from the
		// positive button.
		while (shadowOf(dialer).getNextStartedActivity() != null)
			;
		// The dialog's positive button must open the settings screen.
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SettingsActivity.class.getName(), shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSavedAccountConnectsAtStartAndALostConnectionIsOpenedAgainAfterTheFirstBackoffDelay() throws Exception {
		// The account is written through the settings store and saved before the app starts, so
		// the connection comes from saved settings alone.
		SettingsManager store = VippieApplication.getSettings().getSettingsStore();
		for (int i = 0; i < account.length; i += 2)
			if (account[i + 1].equals("true"))
				store.getSetting(account[i]).setValue(true);
			else
				store.getSetting(account[i]).setValue(account[i + 1]);
		store.save();
		startApp();
		waitFor(() -> "Registered / alice@localhost".equals(notification10()));
		// The time is taken just after the kill. It covers detecting the loss, the restart and the
		// reconnect, and must be at least 4 s and under 8 s.
		server.kill();
		long lost = System.currentTimeMillis();
		waitFor(() -> "Not registered / alice@localhost".equals(notification10()));
		server.restart();
		waitFor(() -> "Registered / alice@localhost".equals(notification10()));
		long delay = System.currentTimeMillis() - lost;
		assertTrue("reconnected after " + delay, delay >= 4000 && delay < 8000);
	}

	@Test
	public void theRosterAndPresencesReachContactsAndThreadsAndAnIncomingMessageIsStoredAndNotified() throws Exception {
		// The two peers subscribe to each other. Alice's peer then disconnects, so the app logs in
		// as alice to a roster that already holds bob.
		XmppPeer alice = peer("alice"), bob = peer("bob");
		alice.run("add bob@localhost Bob");
		bob.run("add alice@localhost Alice");
		waitFor(() -> bob.connection.getRoster().getPresence("alice@localhost/peer").isAvailable());
		alice.connection.disconnect();
		startApp();
		enterSettings(account);
		// Waits for the roster to reach the xmpp_contacts table before opening the contacts list.
		waitFor(() -> query("select name from xmpp_contacts where jid=?", "bob@localhost"));
		ListView contacts = (ListView) open(ContactsActivity.class, new Intent()).findViewById(R.id.contacts_list_contacts);
		waitFor(() -> rows(contacts).contains("ic_presence_online Bob"));

		// An incoming message is stored under the sender's bare JID, and notification id 2 shows
		// the body as its text.
		bob.send("alice@localhost", "Hi Alice");
		waitFor(() -> query("select body from xmpp_messages where address=?", "bob@localhost"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Hi Alice", shadowOf(waitFor(() -> shadowOf(nm).getNotification(2))).getContentText());
		ListView threads = (ListView) open(MsgThreadsActivity.class, new Intent()).findViewById(R.id.messages_threads_list);
		waitFor(() -> rows(threads).toString().contains("ic_presence_online Bob"));
		// One presence change must update the threads list, the contacts list and the open chat's
		// title icon.
		bob.run("away Out for lunch");
		waitFor(() -> rows(threads).toString().contains("ic_presence_away Bob"));
		waitFor(() -> rows(contacts).contains("ic_presence_away Bob"));
		MessagesActivity chat = open(MessagesActivity.class, new Intent().putExtra("MESSAGES_TYPE", 1).putExtra("EXTRA_ADDRESS", "bob@localhost"));
		waitFor(() -> R.drawable.ic_presence_away == shadowOf(((ImageView) chat.findViewById(R.id.activity_title_status)).getDrawable()).getCreatedFromResId());

		// Disconnecting bob's peer must show him offline in both lists.
		bob.connection.disconnect();
		waitFor(() -> rows(threads).toString().contains("ic_presence_offline Bob"));
		waitFor(() -> rows(contacts).contains("ic_presence_offline Bob"));
	}

	@Test
	public void aMessageTypedInANewChatGoesOutThroughSmackAndIsMarkedSent() throws Exception {
		XmppPeer bob = peer("bob");
		startApp();
		enterSettings(account);
		waitFor(xmpp::isConnected);
		MessagesActivity chat = open(MessagesActivity.class, new Intent().putExtra("MESSAGES_TYPE", 1)); // compose: no address yet
		((TextView) chat.findViewById(R.id.edt_message_address)).setText("bob@localhost");
		((TextView) chat.findViewById(R.id.edt_message_content)).setText("Hello Bob");
		// The text must reach bob's peer from the bare JID, and the stored message's status column
		// then reads "1".
		chat.findViewById(R.id.btn_message_send).performClick();
		waitFor(() -> bob.received.contains("alice@localhost: Hello Bob"));
		waitFor(() -> "1".equals(query("select status from xmpp_messages where body=?", "Hello Bob")));
	}

	@Test
	public void contactsAreAddedRenamedAndDeletedOnTheRosterAndRequestsAndPresenceFollowTheCode() throws Exception {
		XmppPeer bob = peer("bob"), carol = peer("carol");
		startApp();
		enterSettings(account);
		waitFor(xmpp::isConnected);
		ContactsActivity screen = open(ContactsActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.contacts_list_contacts);
		// Menu item 1 leads to the XMPP contact form; form fills it, confirms and hands the result
		// back.
		shadowOf(screen).clickMenuItem(1);
		form(screen, "carol@localhost", "Carol");
		// Carol's peer is online, so the new contact shows online under the given name and is
		// stored under it.
		waitFor(() -> rows(list).contains("ic_presence_online Carol"));
		assertEquals("Carol", query("select name from xmpp_contacts where jid=?", "carol@localhost"));

		// Long-press item 0 opens the form again without a JID, to rename. Item 3 deletes after a
		// confirming dialog.
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		form(screen, null, "Caroline");
		waitFor(() -> rows(list).contains("ic_presence_online Caroline"));
		assertEquals("Caroline", query("select name from xmpp_contacts where jid=?", "carol@localhost"));

		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list).isEmpty());
		assertEquals(null, query("select name from xmpp_contacts where jid=?", "carol@localhost"));

		// Bob's request is accepted by the app, since bob then sees alice available, while the app
		// lists bob by bare JID as offline.
		bob.run("add alice@localhost Alice");
		waitFor(() -> bob.connection.getRoster().getPresence("alice@localhost").isAvailable());
		waitFor(() -> rows(list).contains("ic_presence_offline bob@localhost"));
		// The presence setting "4" with a status text must reach bob as away mode with that
		// status.
		enterSettings("settings_key_xmpp_presence", "4", "settings_key_xmpp_presence_status", "In a meeting");
		Presence away = waitFor(() -> bob.connection.getRoster().getPresence("alice@localhost").getMode() == Presence.Mode.away
				? bob.connection.getRoster().getPresence("alice@localhost") : null);
		assertEquals("In a meeting", away.getStatus());
	}

	/** The XMPP contact form the screen opened: fills it, confirms, and hands the result back. */
	private void form(Activity screen, String jid, String name) {
		// Idles so the screen's start of the form is recorded. The result goes back with that same
		// intent, so it matches the request.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ActivityController<XmppContactActivity> c = Robolectric.buildActivity(XmppContactActivity.class, intent).setup();
		// A null jid keeps whatever the form filled in, as in a rename.
		if (jid != null)
			((TextView) c.get().findViewById(R.id.xmpp_contact_jid)).setText(jid);
		((TextView) c.get().findViewById(R.id.xmpp_contact_name)).setText(name);
		c.get().findViewById(R.id.xmpp_contact_ok).performClick();
		shadowOf(screen).receiveResult(intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
		c.pause().stop().destroy();
	}

	@Test
	public void withoutAnAccountOrWhileNotRegisteredSendingAndAddingTellWhy() throws Exception {
		// Without any account, sending reports the account is not set, and adding a contact
		// reports not registered.
		startApp();
		MessagesActivity chat = open(MessagesActivity.class, new Intent().putExtra("MESSAGES_TYPE", 1).putExtra("EXTRA_ADDRESS", "bob@localhost"));
		((TextView) chat.findViewById(R.id.edt_message_content)).setText("Hello");
		chat.findViewById(R.id.btn_message_send).performClick();
		assertEquals(app.getString(R.string.xmpp_message_send_account_not_set_error), toast());
		ContactsActivity contacts = open(ContactsActivity.class, new Intent());
		shadowOf(contacts).clickMenuItem(1);
		form(contacts, "carol@localhost", "Carol");
		assertEquals(app.getString(R.string.xmpp_not_registered_error), toast());

		// With the server down the entered account never registers, so sending reports not
		// registered and the notification says so.
		server.kill();
		enterSettings(account);
		((TextView) chat.findViewById(R.id.edt_message_content)).setText("Hello");
		chat.findViewById(R.id.btn_message_send).performClick();
		assertEquals(app.getString(R.string.xmpp_not_registered_error), toast());
		assertEquals("Not registered / alice@localhost", notification10());
	}
}
