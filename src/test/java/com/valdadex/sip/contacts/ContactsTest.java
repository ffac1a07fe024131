/*
 * Robolectric tests of the contacts features: the contacts screen, the dialer's recent list, pick
 * mode from the callback screen, the contact info screen and caller photos on the call screen.
 * Phonebook contacts are added through AppProcess.addContact, and the XMPP service is started
 * before each test. SIP events are injected with process.engine for an account registered through
 * the process rule. List contents are read by building row views from the adapters. Background
 * loading is awaited by polling with the main looper idled.
 */
package com.valdadex.sip.contacts;

import static com.valdadex.sip.AppProcess.addContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdadex.sip.AppProcess;
import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.dialer.CallbackActivity;
import com.valdadex.sip.dialer.CallingActivity;
import com.valdadex.sip.dialer.DialerActivity;
import com.valdadex.sip.service.xmpp.core.XmppService;
import com.jalvatra.callslog.CallLogEntry;
import com.jalvatra.sip.CallManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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

/** The contacts screen over the phonebook stand-in, pick mode, contact info, the call log and photos. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final AppProcess process = new AppProcess();

	@Before
	public void xmppService() {
		// The XMPP service, which the app starts as it connects, holds the roster the screen lists too.
		process.start(new Intent(app, XmppService.class));
	}

	/** Runs the app's loopers and worker threads until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 rounds of 10 ms sleep and idle, about 3 s; the final assert fails the test if
		// the condition still does not hold.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private CallManager registered() {
		// Registers a SIP account through the process rule and returns its call manager, used to
		// count, inspect and end calls.
		return process.registered().getCallsManager();
	}

	private static ActivityController<ContactsActivity> open(Intent intent) throws InterruptedException {
		ActivityController<ContactsActivity> screen = Robolectric.buildActivity(ContactsActivity.class, intent).setup();
		// contactItems is only checked for non-null, so tests begin once the screen's first load
		// has produced items.
		await(() -> screen.get().contactItems != null);
		return screen;
	}

	private static ContactRowView row(ContactsList list, int i) {
		// Builds a fresh row for position i with nothing to recycle; the cast assumes the adapter
		// yields ContactRowView rows.
		return (ContactRowView) list.getAdapter().getView(i, null, list.getListView());
	}

	private static List<String> names(ContactsList list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(row(list, i).name.getText().toString());
		return names;
	}

	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void tap(ContactsList list, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView view = list.getListView();
		// Idles before so child i is laid out and after so the click's follow-up runs; position
		// and id are both passed as i.
		view.performItemClick(view.getChildAt(i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void longPress(ContactsList list, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		// Uses the laid-out child, so position i must be on screen.
		list.getListView().getChildAt(i).performLongClick();
	}

	private static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		// Idles first so a dialog that is still pending is shown before the latest one is read.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB PNG of the given size; tests check that its width reaches the screen as a
		// bitmap.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void theScreenListsPhonebookContactsWithNumbersAndFiltersThem() throws Exception {
		// Carol has no number and is left out of the list; the others are listed by name.
		addContact("Bob Brown", null, "555 1234", "bob@jabber.org");
		addContact("Alice Smith", null, "+48 600 100 200");
		addContact("Carol", null);
		ActivityController<ContactsActivity> controller = open(new Intent());
		ContactsActivity screen = controller.get();
		ContactsList list = (ContactsList) screen.findViewById(R.id.contacts_list);
		View add = screen.findViewById(R.id.btn_contacts_add);
		assertEquals(Arrays.asList("Alice Smith", "Bob Brown"), names(list));

		// Filtering ignores case on names, so "BO" keeps Bob Brown, and also matches digits, so
		// "600" keeps Alice by "+48 600 100 200". With no match the add button shows; it is gone
		// again while rows are listed.
		screen.searchField.setText("BO");
		assertEquals(Arrays.asList("Bob Brown"), names(list));
		screen.searchField.setText("600");
		assertEquals(Arrays.asList("Alice Smith"), names(list));
		screen.searchField.setText("zz");
		assertEquals(0, names(list).size());
		assertEquals(View.VISIBLE, add.getVisibility());
		screen.searchField.setText("");
		assertEquals(2, names(list).size());
		assertEquals(View.GONE, add.getVisibility());

		// Menu item 2 leads to a list dialog and then a confirmation, and afterwards only Bob
		// Brown remains.
		shadowOf(screen).clickMenuItem(2);
		choose(0);
		confirm();
		assertEquals(Arrays.asList("Bob Brown"), names(list));
		controller.pause().stop().destroy();
	}

	@Test
	public void aTapCallsTheContactOrOpensTheChatAndTheEndedCallLeadsTheDialersList() throws Exception {
		CallManager calls = registered();
		ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class).setup();
		ContactsList recent = (ContactsList) dialer.get().findViewById(R.id.dialer_contacts_list);
		// The dialer fills its list off the main thread; the sleep and idle let that finish before
		// the empty count is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle(); // an empty phonebook and log
		assertEquals(0, recent.getAdapter().getCount());
		addContact("Bob Brown", null, "555 1234", "bob@jabber.org");
		addContact("Alice Smith", null, "+48 600 100 200");
		ContactsActivity screen = open(new Intent()).get();
		ContactsList list = (ContactsList) screen.findViewById(R.id.contacts_list);

		// Row 1 is Bob: item 1 of his dialog opens a chat on his Jabber address with MESSAGES_TYPE
		// 1.
		tap(list, 1);
		choose(1);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals("bob@jabber.org", chat.getStringExtra("EXTRA_ADDRESS"));
		assertEquals(1, chat.getIntExtra("MESSAGES_TYPE", 0));

		tap(list, 0);
		process.settle();
		assertEquals(1, calls.getCallCount());
		assertEquals("+48600100200@sip.example.org", calls.getCall(0).getRemoteUri().toShortString());
		assertTrue(screen.isFinishing());
		calls.hangup(calls.getCall(0));
		process.settle();

		// Pause and resume make the dialer show the finished call: the outgoing call to Alice
		// first, then the contacts by name.
		dialer.pause().resume();
		await(() -> recent.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Alice Smith", "Alice Smith", "Bob Brown"), names(recent));
		assertEquals(R.drawable.ic_list_outgoing_call, icon(row(recent, 0).icon));
		assertEquals(R.drawable.ic_list_contact, icon(row(recent, 1).icon));
	}

	@Test
	public void aJabberAddressWithAPortOpensTheChatWithIt() throws Exception {
		// With only a Jabber address the tap opens the chat at once, and the ":5222" suffix is
		// kept in the address.
		addContact("Gina", null, "gina@jabber.org:5222");
		ContactsActivity screen = open(new Intent()).get();
		tap((ContactsList) screen.findViewById(R.id.contacts_list), 0);
		assertEquals("gina@jabber.org:5222", shadowOf(screen).getNextStartedActivity().getStringExtra("EXTRA_ADDRESS"));
	}

	@Test
	public void aMissedCallShowsTheCallerByNameAndPhotoAndIsLoggedWithTheReceivedMessage() throws Exception {
		CallManager calls = registered();
		addContact("Carol", png(7, 5), "+48 700 800 900");

		// The caller's URI has Carol's number with spaces removed, so the call screen shows her
		// name and her 7-pixel-wide photo.
		process.engine("INCOMING_CALL", "EXTRA_CALL_ID", 40, "EXTRA_URI", "sip:+48700800900@sip.example.org", "EXTRA_VIDEO_MODE", 0);
		Intent ringing = shadowOf(app).getNextStartedActivity();
		assertEquals("com.valdadex.sip.ACTION_SIP_INCOMING_CALL", ringing.getAction());
		Activity callScreen = Robolectric.buildActivity(CallingActivity.class, ringing).setup().get();
		ImageView photo = (ImageView) callScreen.findViewById(R.id.calling_image);
		assertEquals("Carol", ((TextView) callScreen.findViewById(R.id.calling_name)).getText().toString());
		await(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertEquals(7, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		// The call ends with status 487 before it is answered, then a SIP message arrives. Both
		// reach the call log in no fixed order, so each entry is picked by its type.
		process.engine("CALLSTATE_CHANGED", "EXTRA_CALL_ID", 40, "EXTRA_CALLSTATE", 6, "EXTRA_STATUS", 487, "EXTRA_STATUS_INFO", "Request Terminated");
		process.engine("MESSAGE_RECEIVED", "EXTRA_MESSAGE_FROM", "sip:dave@sip.example.org", "EXTRA_CONTENT_TYPE", "text/plain",
				"EXTRA_MESSAGE_BODY", "hi", "EXTRA_MESSAGE_ID", "m1");
		CallLogEntry[] log = VippieApplication.getCallsLogManager().getEntries();
		assertEquals(2, log.length);
		assertEquals(2, log[log[0].getType() == 2 ? 0 : 1].getType());
		assertEquals("dave@sip.example.org", log[log[0].getType() == 2 ? 1 : 0].getNumber());

		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		ContactsList recent = (ContactsList) dialer.findViewById(R.id.dialer_contacts_list);
		await(() -> recent.getAdapter().getCount() == 3);
		// The missed call and the message take positions 0 and 1 in either order, so their indexes
		// sum to 1; Carol's contact row comes last.
		int missed = names(recent).indexOf("Carol"), message = names(recent).indexOf("dave@sip.example.org");
		assertEquals(1, missed + message);
		assertEquals(R.drawable.ic_list_incoming_call, icon(row(recent, message).icon));
		await(() -> row(recent, missed).icon.getDrawable() instanceof BitmapDrawable);
		assertEquals("Carol", names(recent).get(2));
		// Tapping the missed call calls back the number it came from.
		tap(recent, missed);
		process.settle();
		assertEquals("+48700800900@sip.example.org", calls.getCall(calls.getCallCount() - 1).getRemoteUri().toShortString());
	}

	/**
	 * Reads a private field by reflection; type must be the class that declares the field.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void aCallersPhotoThatLoadsAsTheCallScreenClosesIsDropped() throws Exception {
		registered();
		addContact("Carol", png(7, 5), "+48 700 800 900");
		process.engine("INCOMING_CALL", "EXTRA_CALL_ID", 40, "EXTRA_URI", "sip:+48700800900@sip.example.org", "EXTRA_VIDEO_MODE", 0);
		ActivityController<CallingActivity> callScreen;
		Object photos = field(ContactsManager.getInstance(), ContactsManager.class, "photos");
		// The photo cache's lock is held for the whole setup, so a loader synchronizing on it
		// cannot finish before the screen exists.
		synchronized (field(photos, photos.getClass(), "cache")) { // the photo loads once the screen is shown
			callScreen = Robolectric.buildActivity(CallingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		}
		View content = callScreen.get().findViewById(R.id.calling_content);
		Handler handler = (Handler) field(content, content.getClass().getSuperclass(), "handler");
		Runnable photo = (Runnable) field(content, content.getClass(), "imageCallback");
		// Waits up to about 3 s for the photo callback to be queued on the view's handler. The
		// screen is then destroyed with the callback still pending, and running the queue
		// afterwards must not throw.
		for (int i = 0; i < 300 && !handler.hasCallbacks(photo); i++)
			Thread.sleep(10);
		callScreen.destroy(); // before the posted photo is shown
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(callScreen.get().isDestroyed());
	}

	@Test
	public void addOpensTheNewContactsInfoAndDeleteRemovesItOnce() throws Exception {
		ContactsActivity screen = open(new Intent()).get();
		ContactsList list = (ContactsList) screen.findViewById(R.id.contacts_list);
		// Menu item 0 starts the system insert screen; on RESULT_OK the screen opens the info for
		// the contact added meanwhile.
		shadowOf(screen).clickMenuItem(0);
		Intent insert = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());

		long id = addContact("Dave", png(3, 3), "123");
		shadowOf(screen).receiveResult(insert, Activity.RESULT_OK, new Intent());
		Intent info = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(id, info.getLongExtra("EXTRA_CONTACT_ID", 0));
		await(() -> names(list).equals(Arrays.asList("Dave")));
		await(() -> row(list, 0).icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(3, ((BitmapDrawable) row(list, 0).icon.getDrawable()).getBitmap().getWidth());

		// Long-press items: 0 opens the info by id, 1 the system editor on the contact URI, 3 a
		// chat with the number, and 2 here only shows the default error toast.
		longPress(list, 0);
		choose(0);
		assertEquals(id, shadowOf(screen).getNextStartedActivity().getLongExtra("EXTRA_CONTACT_ID", 0));
		longPress(list, 0);
		choose(1);
		Intent editor = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, editor.getAction());
		assertEquals(id, ContentUris.parseId(editor.getData()));
		longPress(list, 0);
		choose(3);
		assertEquals("123", shadowOf(screen).getNextStartedActivity().getStringExtra("EXTRA_ADDRESS"));
		longPress(list, 0);
		choose(2);
		assertEquals(screen.getString(R.string.regstate_default_error), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();

		// Item 4 asks before deleting. Two dialogs are opened for one contact: the second deletes
		// it with no toast, and confirming the first afterwards shows the delete error.
		longPress(list, 0);
		choose(4);
		AlertDialog first = dialog();
		longPress(list, 0);
		choose(4);
		confirm();
		await(() -> names(list).isEmpty());
		assertEquals(0, VippieApplication.getContactsManager().getContacts().length);
		assertEquals(null, ShadowToast.getLatestToast());
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.contact_delete_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickModeFillsTheCallbackNumbersWithAChooserForSeveral() throws Exception {
		// Bob has two numbers, so picking him asks which one; Alice has one and is returned at
		// once.
		addContact("Bob Brown", null, "555 1234", "600 700");
		addContact("Alice Smith", null, "+48 600 100 200");
		CallbackActivity callback = Robolectric.buildActivity(CallbackActivity.class).setup().get();
		TextView source = (TextView) callback.findViewById(R.id.callback_edit_number_src);
		TextView destination = (TextView) callback.findViewById(R.id.callback_edit_number_dst);

		// The pick intent is opened as the contacts screen, and its result is fed back with that
		// same intent, as the real result delivery would.
		callback.findViewById(R.id.callback_btn_number_src).performClick();
		Intent pick = shadowOf(callback).getNextStartedActivity();
		ContactsActivity screen = open(pick).get();
		tap((ContactsList) screen.findViewById(R.id.contacts_list), 0);
		assertTrue(screen.isFinishing());
		shadowOf(callback).receiveResult(pick, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("+48600100200", source.getText().toString());

		callback.findViewById(R.id.callback_btn_number_dst).performClick();
		pick = shadowOf(callback).getNextStartedActivity();
		screen = open(pick).get();
		tap((ContactsList) screen.findViewById(R.id.contacts_list), 1);
		choose(1);
		assertTrue(screen.isFinishing());
		shadowOf(callback).receiveResult(pick, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// "600 700" comes back as "600700", and the source field keeps "+48600100200".
		assertEquals("600700", destination.getText().toString());
		assertEquals("+48600100200", source.getText().toString());
	}

	@Test
	public void contactInfoShowsTheNumbersAndKeepsTheSipNumberGivenOrTyped() throws Exception {
		long id = addContact("Eve", null, "123 456");
		Intent edit = new Intent(app, ContactInfoActivity.class).setAction(Intent.ACTION_EDIT).putExtra("EXTRA_CONTACT_ID", id);
		ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, edit).setup().get();
		assertEquals("Eve", info.getTitle().toString());
		List<TextView> views = views(info);
		// In edit mode the views are the name, the numbers, an empty SIP field and the OK button.
		// A SIP address typed and confirmed there is shown first, as "SIP:", in the plain view.
		assertEquals(Arrays.asList("Eve", "Mobile: 123 456", "", "OK"), texts(views));
		views.get(2).setText("eve@sip.example.org");
		views.get(3).performClick();
		assertTrue(info.isFinishing());
		Intent show = new Intent(app, ContactInfoActivity.class).putExtra("EXTRA_CONTACT_ID", id);
		info = Robolectric.buildActivity(ContactInfoActivity.class, show).setup().get();
		assertEquals(Arrays.asList("Eve", "SIP: eve@sip.example.org", "Mobile: 123 456"), texts(views(info)));

		// With a SIP URI and no contact id the screen first starts the system insert, with the URI
		// as phone. After RESULT_OK it shows the new contact, lists the URI as both SIP and Jabber
		// and prefills the SIP field with it.
		Intent add = new Intent(app, ContactInfoActivity.class).setAction(Intent.ACTION_EDIT)
				.putExtra("EXTRA_CONTACT_SIP_URI", "frank@sip.example.org");
		info = Robolectric.buildActivity(ContactInfoActivity.class, add).setup().get();
		Intent insert = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("frank@sip.example.org", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		addContact("Frank", null, "frank@sip.example.org");
		shadowOf(info).receiveResult(insert, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList("Frank", "SIP: frank@sip.example.org", "Jabber: frank@sip.example.org",
				"frank@sip.example.org", "OK"), texts(views(info)));
	}

	private static List<TextView> views(Activity activity) {
		List<TextView> views = new ArrayList<>();
		collect(activity.findViewById(android.R.id.content), views);
		return views;
	}

	private static void collect(View view, List<TextView> views) {
		// Collects depth-first with each parent before its children, so the list follows layout
		// order.
		if (view instanceof TextView)
			views.add((TextView) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), views);
	}

	private static List<String> texts(List<TextView> views) {
		List<String> texts = new ArrayList<>();
		for (TextView view : views)
			texts.add(view.getText().toString());
		return texts;
	}
}
