/*
 * Robolectric tests of SIP messaging, from received and sent messages to the threads list, the
 * conversation screen, notifications and the long-press menu. Incoming messages are injected as
 * the engine's MESSAGE_RECEIVED broadcast and land in the messages table. Outgoing ones are read
 * back from PJSIPWrapper's sent log, and their fate is set by scripted server and registrar
 * answers. The helpers flatten list rows into "|"-joined text and table rows into "address body
 * status" strings, so each check compares plain strings. Setup starts XmppService, registers and
 * drains the sent log, so each test sees only its own requests.
 */
package com.valdadex.sip.messages;

import static com.valdadex.sip.AppProcess.addContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdadex.sip.AppProcess;
import com.valdadex.sip.DatabaseHelper;
import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.contacts.ContactsActivity;
import com.valdadex.sip.service.xmpp.core.XmppService;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SIP messages: the threads list, the conversation, send and its status, receive, the message menu. */
@RunWith(RobolectricTestRunner.class)
public class SipMessagesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final AppProcess process = new AppProcess();
	/**
	 * The HH:mm time at setup, used to match the time shown on today's messages.
	 */
	private String now;

	@Before
	public void registered() throws InterruptedException {
		// Started at second 56 or earlier, a test has at least three seconds before the clock's
		// minute moves past now.
		while (new Date().getSeconds() >= 57) // the test's messages arrive in the minute that now names
			Thread.sleep(100);
		now = new SimpleDateFormat("HH:mm").format(new Date());
		process.start(new Intent(app, XmppService.class));
		process.registered();
		// Draining the log here keeps setup's own requests out of sentMessages.
		PJSIPWrapper.takeSent();
	}

	/** Settles until the condition holds (the screens load on their own threads). */
	private void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 rounds of 10 ms (about 3 s), settling the process each round so loads and
		// broadcasts finish.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			process.settle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A SIP MESSAGE arrives: what the engine's listener broadcasts for it. */
	private void received(String from, String contentType, String body) {
		// Every received message carries the same id "7".
		process.engine("MESSAGE_RECEIVED", "EXTRA_MESSAGE_FROM", from, "EXTRA_CONTENT_TYPE", contentType,
				"EXTRA_MESSAGE_BODY", body, "EXTRA_MESSAGE_ID", "7");
	}

	private static String texts(View view) {
		// A TextView yields its text, and a group joins its children's texts depth first with '|'.
		// A separator is added only once some text has been gathered, so an empty first child adds
		// nothing. An empty middle child leaves a double bar, as in "Me||Hello" for a sent message
		// with no status label.
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts += (texts.isEmpty() ? "" : "|") + texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// Each row is built fresh from the adapter with no recycled view, so rows that are off
		// screen are included too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	private static List<String> stored() {
		List<String> rows = new ArrayList<>();
		// Ordered by id, the rows come back in the order they were stored. Status reads as a
		// number: 0 for a received unread message, 3 once read, 1 for sent and 2 for failed, as
		// the tests below expect.
		try (Cursor c = DatabaseHelper.getDatabase().rawQuery("select address, body, status from messages order by id", null)) {
			while (c.moveToNext())
				rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
		}
		return rows;
	}

	private static MessagesActivity chat(String address) {
		// Type 0 is the SIP conversation; with no address the screen opens for a new message with
		// an empty address field.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("MESSAGES_TYPE", 0);
		return Robolectric.buildActivity(MessagesActivity.class, address == null ? intent : intent.putExtra("EXTRA_ADDRESS", address)).setup().get();
	}

	private void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.edt_message_content)).setText(text);
		chat.findViewById(R.id.btn_message_send).performClick();
		process.settle();
	}

	private void menu(ListView list, int row, String item) {
		// Idling first lets the list lay out its children so that getChildAt finds the row.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(row).performLongClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Items are found by label, and if none matches, nothing is clicked.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(item))
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		process.settle();
	}

	/** The MESSAGE requests the engine sent. */
	private static List<String> sentMessages() {
		// takeSent empties the log, and every request that is not a MESSAGE is dropped.
		List<String> sent = new ArrayList<>(Arrays.asList(PJSIPWrapper.takeSent()));
		sent.removeIf(s -> !s.startsWith("MESSAGE "));
		return sent;
	}

	private static Intent started(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void theThreadWithTheNewestMessageComesFirst() throws Exception {
		addContact("Bob Smith", null, "5551234");
		// Bob gets two messages dated the 1st and 3rd, erin one dated the 2nd. Bob's thread comes
		// first, counts 2 and shows the newest date 01-03 and body "03".
		for (String[] message : new String[][] { { "5551234", "01" }, { "erin", "02" }, { "5551234", "03" } })
			received("sip:" + message[0] + "@sip.example.org", "message/cpim", "From: <sip:" + message[0] + "@sip.example.org>\r\nDateTime: 2020-01-"
					+ message[1] + "T10:00:00Z\r\n\r\nContent-Type: text/plain\r\n\r\n" + message[1]);
		ListView list = (ListView) Robolectric.buildActivity(MsgThreadsActivity.class).setup().get().findViewById(R.id.messages_threads_list);
		await(() -> rows(list).size() == 2);
		assertEquals(Arrays.asList("Bob Smith (2)|01-03|03", "erin (1)|01-02|02"), rows(list));
	}

	@Test
	public void threadsListNewestFirstOpenCallDeleteAndNewMessage() throws Exception {
		addContact("Carol Smith", null, "200");
		received("sip:200@sip.example.org", "message/cpim", "From: <sip:200@sip.example.org>\r\nDateTime: 2020-01-02T10:00:00Z\r\n\r\n"
				+ "Content-Type: text/plain\r\n\r\nA message from Carol longer than a row shows");
		received("sip:bob@sip.example.org", "text/plain", "Hi");
		MsgThreadsActivity threads = Robolectric.buildActivity(MsgThreadsActivity.class).setup().get();
		ListView list = (ListView) threads.findViewById(R.id.messages_threads_list);
		await(() -> rows(list).size() == 2);
		// Bob's message carries no DateTime, so it shows today's time and sorts first. Carol's
		// long body is cut to fit with "...".
		assertEquals(Arrays.asList("bob (1)|" + now + "|Hi", "Carol Smith (1)|01-02|A message from Carol longer than..."), rows(list));
		View row = list.getAdapter().getView(0, null, list);
		TextView bob = (TextView) row.findViewById(R.id.messages_threads_list_row_address);
		// The unread thread is shown in bold.
		assertEquals(Typeface.BOLD, bob.getTypeface().getStyle());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = started(threads);
		assertEquals("bob", open.getStringExtra("EXTRA_ADDRESS"));
		assertEquals(0, open.getIntExtra("MESSAGES_TYPE", -1));
		MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class, open).setup().get();
		await(() -> rows(chat.getListView()).equals(Arrays.asList("bob|Today " + now + "|Hi")));
		// Opening the conversation marks bob's message read, status 3.
		await(() -> stored().contains("bob Hi 3")); // read

		// Deleting Carol's thread removes her message from the table and leaves only bob's.
		menu(list, 1, "Delete");
		await(() -> rows(list).size() == 1);
		assertEquals(Arrays.asList("bob Hi 3"), stored());
		// Passing the old row for reuse updates the same TextView, which must now be normal weight
		// because the thread was read.
		list.getAdapter().getView(0, row, list); // the bold row recycled for the thread now read
		assertEquals(Typeface.NORMAL, bob.getTypeface().getStyle());
		menu(list, 0, "Call");
		assertEquals("com.valdadex.sip.ACTION_SIP_OUTGOING_CALL", started(threads).getAction());

		threads.findViewById(R.id.btn_messages_new).performClick();
		// The SIP choice in the new-message dialog opens an empty SIP conversation.
		ShadowDialog.getLatestDialog().findViewById(R.id.message_type_dialog_sip).performClick();
		Intent compose = started(threads);
		assertEquals(MessagesActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals(0, compose.getIntExtra("MESSAGES_TYPE", -1));
		assertNull(compose.getStringExtra("EXTRA_ADDRESS"));
	}

	@Test
	public void sendGoesOverSipAndTheServersAnswerMarksItSentOrFailed() throws Exception {
		addContact("Bob Brown", null, "200");
		MessagesActivity chat = chat(null);
		chat.findViewById(R.id.btn_message_address_pick).performClick();
		Intent pick = started(chat);
		ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
		ListView contacts = (ListView) picker.findViewById(R.id.contacts_list_contacts);
		await(() -> contacts.getChildCount() == 1);
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		// The picker's result is handed back by hand, since no real activity stack links the two
		// screens.
		shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("200", ((EditText) chat.findViewById(R.id.edt_message_address)).getText().toString());
		assertFalse(chat.findViewById(R.id.btn_message_send).isEnabled()); // no text
		send(chat, "Hello");
		assertEquals("Bob Brown", ((TextView) chat.findViewById(R.id.activity_title_text)).getText().toString());
		// The address is sent as a SIP URI on the account's domain, with the text as text/plain.
		assertEquals(Arrays.asList("MESSAGE sip:200@sip.example.org text/plain Hello"), sentMessages());
		await(() -> rows(chat.getListView()).equals(Arrays.asList("Me|Sending...|Hello")));

		PJSIPWrapper.serverAnswers(200);
		// The 200 answer clears the status label, while 404 below turns it into "Not sent"; in the
		// table these are status 1 and 2.
		await(() -> rows(chat.getListView()).equals(Arrays.asList("Me||Hello")));
		send(chat, "Again");
		PJSIPWrapper.serverAnswers(404);
		await(() -> rows(chat.getListView()).get(1).equals("Me|Not sent|Again"));
		assertEquals(Arrays.asList("200 Hello 1", "200 Again 2"), stored());

		sentMessages();
		// A 403 from the registrar leaves the app unregistered, so a send must show the
		// registration error, send nothing and mark the message not sent.
		PJSIPWrapper.registrarAnswers(403);
		process.settle();
		send(chat, "Offline");
		assertEquals(app.getString(R.string.regstate_default_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, sentMessages().size());
		await(() -> rows(chat.getListView()).get(2).equals("Me|Not sent|Offline"));
	}

	@Test
	public void aStatusStoredWhileALoadIsUnderWayReachesTheConversationAfterThatLoad() throws Exception {
		MessagesActivity chat = chat("bob");
		ListView list = chat.getListView();
		send(chat, "Hello");
		// Also waits until no MessagesLoader thread is alive, so no real load runs during the
		// staged race below.
		await(() -> rows(list).equals(Arrays.asList("Me|Sending...|Hello"))
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MessagesLoader));
		// a load reads the message before its status is stored and hands it on after the status was shown
		Vector read = new Vector(chat.messages);
		// The copy of the messages is taken before the status changes, then the screen is marked
		// as loading while the 200 answer is stored and shown.
		chat.loading = true;
		PJSIPWrapper.serverAnswers(200);
		await(() -> rows(list).equals(Arrays.asList("Me||Hello")));
		// The stale copy is put back, and the handler's message 0 and onLoadFinished are called as
		// a finishing load would call them. The shown status must still be the sent one
		// afterwards.
		chat.messages = read;
		chat.uiHandler.sendMessage(chat.uiHandler.obtainMessage(0));
		chat.onLoadFinished();
		process.settle();
		await(() -> rows(list).equals(Arrays.asList("Me||Hello")));
	}

	@Test
	public void aReceivedMessageGoesToItsConversationOnlyAndItsNotificationOpensIt() throws Exception {
		MessagesActivity chat = chat("carol");
		received("sip:dave@sip.example.org", "text/plain", "From dave");
		// A message from another address is stored unread (status 0) and must not appear in
		// carol's open conversation.
		await(() -> stored().equals(Arrays.asList("dave From dave 0")));
		assertEquals(0, rows(chat.getListView()).size());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 2 names the sender, and its intent opens that sender's conversation.
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("New message: dave", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("dave", open.getStringExtra("EXTRA_ADDRESS"));

		received("sip:carol@sip.example.org", "text/plain", "From carol");
		await(() -> rows(chat.getListView()).equals(Arrays.asList("carol|Today " + now + "|From carol")));
		// A message for the open conversation shows at once, and notification 2 is cancelled as
		// seen.
		await(() -> shadowOf(nm).getNotification(2) == null); // seen
	}

	@Test
	public void longPressResendsCopiesCallsAndDeletes() throws Exception {
		MessagesActivity chat = chat("bob");
		ListView list = chat.getListView();
		send(chat, "Hello");
		PJSIPWrapper.serverAnswers(404);
		await(() -> rows(list).equals(Arrays.asList("Me|Not sent|Hello")));
		sentMessages();

		// Resend sends the same request again; a second 404 keeps it failed, and a 200 finally
		// stores it as sent (status 1).
		menu(list, 0, "Resend");
		assertEquals(Arrays.asList("MESSAGE sip:bob@sip.example.org text/plain Hello"), sentMessages());
		PJSIPWrapper.serverAnswers(404);
		await(() -> rows(list).equals(Arrays.asList("Me|Not sent|Hello")));
		menu(list, 0, "Resend");
		PJSIPWrapper.serverAnswers(200);
		await(() -> stored().equals(Arrays.asList("bob Hello 1")));

		menu(list, 0, "Copy text");
		assertEquals("Hello", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		menu(list, 0, "Call");
		assertEquals("com.valdadex.sip.ACTION_SIP_OUTGOING_CALL", started(chat).getAction());
		menu(list, 0, "Delete");
		await(() -> rows(list).isEmpty() && stored().isEmpty());
	}

	@Test
	public void messageModeOneWrapsTheTextWithSenderAndDate() throws Exception {
		// Message mode "1" makes a send go out as message/cpim, which wraps the text with From, To
		// and DateTime headers.
		VippieApplication.getSettings().getSettingsStore().getSetting("settings_key_message_mode").setValue("1");
		MessagesActivity chat = chat(null);
		((EditText) chat.findViewById(R.id.edt_message_address)).setText("bob");
		send(chat, "Hello");
		List<String> sent = sentMessages();
		// The list is the failure message, so a wrong count prints what was sent.
		assertEquals(sent.toString(), 1, sent.size());
		// DateTime is matched by pattern as a UTC timestamp, since its value depends on when the
		// test runs.
		assertTrue(sent.get(0), sent.get(0).matches("(?s)MESSAGE sip:bob@sip.example.org message/cpim From: <sip:alice@sip.example.org:5060>\r\n"
				+ "To: <sip:bob@sip.example.org>\r\nDateTime: \\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ\r\n\r\n"
				+ "Content-Type: text/plain;charset=utf-8\r\n\r\nHello"));
	}
}
