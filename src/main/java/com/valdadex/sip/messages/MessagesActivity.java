/*
 * Chat screen listing the messages exchanged with one address over SIP or XMPP, chosen by the
 * intent's message type. onCreate builds the views and passes the launching intent to onNewIntent,
 * which sets the address, title and header and starts a load; without an address, an address input
 * panel stays visible until the send button supplies one. onResume registers the activity with the
 * message store, the XMPP service, its contact repository and the SIP presence manager, and
 * onPause removes the same listeners. Reloads are serialized through the loading and reloadPending
 * flags under the activity's monitor, and received messages and presence icons reach the UI
 * through uiHandler.
 */
package com.valdadex.sip.messages;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.contacts.AddressInputPanel;
import com.valdadex.sip.contacts.TitlePanel;
import com.valdadex.sip.messages.widget.MessageAdapter;
import com.valdadex.sip.service.xmpp.ContactListener;
import com.valdadex.sip.service.xmpp.PresenceIcons;
import com.valdadex.sip.service.xmpp.XmppListener;
import com.valdadex.sip.service.xmpp.XmppManagerInterface;
import com.valdadex.sip.service.xmpp.XmppUri;
import com.valdadex.sip.widget.Button;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.InstantMessage;
import com.jalvatra.messages.MessagesProvider;
import com.jalvatra.messages.MessagesUiApi;
import com.jalvatra.sip.MessageBuilder;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.Presence;
import com.jalvatra.sip.PresenceListener;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;
import com.jalvatra.util.Uri;

import java.util.Calendar;
import java.util.Vector;

/**
 * This is activity for displaying chat messages. The message address may be passed via intent.
 *
 */
public class MessagesActivity extends ListActivity implements View.OnClickListener, MessagesUiApi {

	// UI update message ids
	static final int MESSAGE_UPDATED = 1;
	/**
	 * Ids for messages posted to uiHandler; a PRESENCE_UPDATED message carries the icon resource
	 * in arg1.
	 */
	static final int PRESENCE_UPDATED = 3;
	private Button sendButton;

	MessageAdapter messageAdapter;

	TitlePanel titlePanel;

	// message store
	MessagesProvider messageStore;

	/**
	 * Listener callbacks post MESSAGE_UPDATED and PRESENCE_UPDATED here instead of touching views
	 * themselves, so the view work runs on this handler's thread.
	 */
	Handler uiHandler = new MessagesHandler(this);

	// address of conversation partner
	String currentAddress;

	private String currentTitle;

	/**
	 * Each helper and listener is built with a reference to this activity; the listeners are
	 * registered in onResume and removed in onPause.
	 */
	private final MessageSendHandler messageSender = new MessageSendHandler(this, (byte) 0);
	private final MessageResendHandler resendAction = new MessageResendHandler(this, (byte) 0);
	private final MessageLoadHandler messageLoader = new MessageLoadHandler(this, (byte) 0);
	private final XmppListener connectionListener = new ConnectionListener(this);
	private final ContactListener contactListener = new XmppContactListener(this, (byte) 0);
	private PresenceListener sipPresenceListener = new SipPresenceListener(this, (byte) 0);
	/**
	 * True while a reload runs; finishLoading, reloadIfPending and requestReload touch it only
	 * inside synchronized(this).
	 */
	protected boolean loading;
	/**
	 * Denotes if reload should be schedule after current reload ends.
	 */
	boolean reloadPending;
	Contact contact;
	TextView statusView;
	Vector messages;
	/**
	 * 0 selects SIP and 1 selects XMPP in addScheme, onNewIntent and updatePresence; it comes from
	 * the intent extra and defaults to 0.
	 */
	int messageType;

	private EditText messageInput;

	private InputController inputController;

	private AddressInputPanel addressInput;

	/**
	 * Cached presence uri.
	 */
	private Uri resolvedUri;

	/**
	 * Prefixes the address with the scheme of the current message type.
	 */
	String addScheme(String address) {
		// Example: type 1 with address "alice" goes to AddressRouter.withScheme with "xmpp"; any
		// type other than 0 or 1 returns the address unchanged.
		switch (messageType) {
			case 0:
				address = AddressRouter.withScheme("sip", address);
				break;
			case 1:
				address = AddressRouter.withScheme("xmpp", address);
				break;
			default:
				break;
		}
		return address;
	}

	/**
	 * Starts loading messages in background, optionally showing the loading text.
	 */
	void loadMessages(int type, String address, boolean showProgress) {
		if (showProgress) {
			statusView.setText(R.string.msg_loading);
			statusView.setVisibility(View.VISIBLE);
		}
		new MessagesLoader(this, type, address).start();
	}

	void sendXmppMessage(InstantMessage msg) {
		XmppManagerInterface service = VippieApplication.getXmppService();
		// Checks run in order, account first and connection second, and each failure shows its own
		// toast; only when both pass is the message handed to an XmppMessageSender with the
		// pending message queue.
		if (!service.isAccountSet()) {
			showAccountNotSetError();
		} else if (!service.isConnected()) {
			showNotRegisteredError();
		} else {
			MessageQueue messenger = VippieApplication.getPendingMessages();
			new XmppMessageSender(messenger, msg).start();
		}
	}

	boolean sendSipMessage(String content, String messageId) {
		boolean sent;
		// Null or blank content, such as "   ", is never sent and returns false.
		if (content != null && !content.trim().equals("")) {
			SipUri to = VippieApplication.withOutboundProxy(SipUri.parse(currentAddress));
			SipMessage message;
			// Mode 1 builds the message with MessageBuilder, including the sender URI and the
			// current time; any other mode sends a plain-text SipMessage with no sender.
			if (VippieApplication.getSettings().getMessageMode() == 1) {
				Log2.check();
				SipAccount account = VippieApplication.getSipManager().getAccount();
				// With no SIP account, the builder gets null for the sender.
				SipUri from = account != null ? new SipUri(account.userName, account.server, account.port, "") : null;
				message = new MessageBuilder().build(to, from, Calendar.getInstance().getTime(), content);
			} else {
				Log2.check();
				message = new SipMessage("text/plain", to, null, content);
			}
			sent = VippieApplication.getSipManager().getMessagesManager().sendMessage(message, messageId);
		} else {
			sent = false;
		}
		return sent;
	}

	InstantMessage createMessage(String content) {
		// Shortcut that uses message type 0 and encryption off.
		return createMessage(content, 0, false);
	}

	void sendXmppMessage(String address, String content) {
		XmppManagerInterface service = VippieApplication.getXmppService();
		if (!service.isAccountSet()) {
			showAccountNotSetError();
		} else if (!service.isConnected()) {
			showNotRegisteredError();
		} else {
			MessageQueue messenger = VippieApplication.getPendingMessages();
			new XmppMessageSender(messenger, address, content).start();
		}
	}

	void finishLoading() {
		synchronized (this) {
			loading = false;
		}
	}

	void reloadIfPending() {
		synchronized (this) {
			if (reloadPending) {
				// The monitor is reentrant, so requestReload can take the same lock again here.
				// Because loading was cleared first, the pending request starts a load instead of
				// being deferred again.
				requestReload();
			}
		}
	}

	/**
	 * Runs on the loader thread once the messages are handed to the list: lets a reload asked for
	 * meanwhile start.
	 */
	void onLoadFinished() {
		// The order matters: if reloadIfPending ran while loading was still true, requestReload
		// would only set reloadPending again and the waiting reload would never start.
		finishLoading();
		reloadIfPending();
	}

	final void showChatContainer() {
		getListView().setVisibility(View.VISIBLE);
	}

	final void cancelNotifications() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 2 is the one cancelled both here and in onResume.
		notificationManager.cancel(2);
	}

	/**
	 * Marks unread incoming messages as read; true when there were any.
	 */
	boolean markMessagesRead() {
		boolean marked = false;
		// An item with direction 0 and isRead false counts as unread incoming. Each one is marked
		// and also saved through messageStore, so the change outlives this list.
		for (InstantMessage msg : (Vector<InstantMessage>) messages) {
			if (msg.getDirection() == 0 && !msg.isRead()) {
				msg.markRead();
				messageStore.updateMessage(msg);
				marked = true;
			}
		}
		return marked;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and its layout set after it;
		// Android rejects a feature requested once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.messages);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_activity_title);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		messageStore = VippieApplication.getMessagesManager();
		statusView = (TextView) findViewById(R.id.messages_message);

		sendButton = (Button) findViewById(R.id.btn_message_send);
		sendButton.setOnClickListener(this);

		messageInput = (EditText) findViewById(R.id.edt_message_content);
		// The controller gets the send button and watches the message field; refreshHeader later
		// adds or removes the address field from what it watches.
		inputController = new InputController(sendButton);
		inputController.watch(messageInput);

		//setup list view
		messageAdapter = new MessageAdapter(this);
		setListAdapter(messageAdapter);
		registerForContextMenu(getListView());

		// Both panels must exist before onNewIntent runs below, because it calls setHint, setMode
		// and refreshHeader on them.
		addressInput = new AddressInputPanel(this);

		titlePanel = new TitlePanel(findViewById(R.id.activity_title_panel));

		// The launching intent goes through the same path as intents delivered later.
		onNewIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();

		Context context = getApplicationContext();
		// cancel notification
		com.jalvatra.util.Log2.check();
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			// The cancel is wrapped so that a throwable from the notification service cannot stop
			// the listener registration that follows.
			notificationManager.cancel(2);
		} catch (Throwable t) {
			Log2.probe();
		}
		// These four registrations mirror the four removals in onPause, so the callbacks arrive
		// only while the activity is resumed.
		messageStore.addListener(this);
		VippieApplication.getXmppService().addListener(connectionListener);
		VippieApplication.getXmppService().getContactRepository().addListener(contactListener);
		VippieApplication.getSipManager().getPresenceManager().addListener(sipPresenceListener);

		updatePresence();
		// In create-chat mode there is no address, so nothing is reloaded.
		if (currentAddress != null)requestReload();
	}

	@Override
	protected void onPause() {
		messageStore.removeListener(this);
		VippieApplication.getXmppService().removeListener(connectionListener);
		VippieApplication.getXmppService().getContactRepository().removeListener(contactListener);
		VippieApplication.getSipManager().getPresenceManager().removeListener(sipPresenceListener);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An unknown type leaves the address panel's hint and mode as they were.
		messageType = intent.getIntExtra("MESSAGES_TYPE", 0);
		switch (messageType) {
			case 0:
				addressInput.setHint(R.string.contacts_enter_sip_uri_hint);
				addressInput.setMode(1);
				break;
			case 1:
				addressInput.setHint(R.string.contacts_enter_jid_uri_hint);
				addressInput.setMode(2);
				break;
			default:
				break;
		}
		String address = intent.getStringExtra("EXTRA_ADDRESS");
		// the presence of the partner, new or none, is resolved again
		resolvedUri = null;
		if (address == null) {
			// no address passed; start create chat flow
			currentAddress = null;
			currentTitle = null;
			refreshHeader();
		} else {
			// The same address delivered again keeps the current title and list and starts no
			// load; only the presence cache above is reset.
			if (!address.equals(currentAddress)) {
				//new address has been passed
				String message = "MessagesActivity: Loading messages for addres: " + address;
				Log2.check();
				currentAddress = address;
				// get display name for message
				currentTitle = VippieApplication.lookupDisplayName(address);
				// refresh header
				refreshHeader();
				//message address has been changed; reload messages
				startMessageLoad();
			}
		}
		String.format("MessagesActivity address: %s type: %d", currentAddress, Integer.valueOf(messageType));
		Log2.ping();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// While no address is set, the address panel gets the first chance at the result; if it
		// consumes it, the superclass is skipped.
		if (!hasAddress() && addressInput.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_CALL:
				// The call key is consumed so that nothing happens on this screen.
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Menu info of any other type carries no list position, so no menu is built.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log2.inspect();
			return;
		}
		// get list item for context menu
		InstantMessage msg = (InstantMessage) getListAdapter().getItem(info.position);
		// set header to current title
		menu.setHeaderTitle(currentTitle);
		// only SIP messages can be called back
		if (msg.getType() == 0) {
			// Item ids are 0 call, 1 resend, 4 copy and 2 delete; onMenuItemSelected switches on
			// these same ids.
			menu.add(0, 0, 0, R.string.menu_call);
		}
		// we can resend, copy or delete every message
		menu.add(0, 1, 0, R.string.menu_resend);
		menu.add(0, 4, 0, R.string.menu_copy_to_clipboard);
		menu.add(0, 2, 0, R.string.menu_delete);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ok = true;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info == null) {
			// context menu item was chosen, but menu item info is null; pass event to parent
			return super.onMenuItemSelected(featureId, item);
		}
		InstantMessage msg = (InstantMessage) getListAdapter().getItem(info.position);
		switch (item.getItemId()) {
			case 0:
				com.jalvatra.util.Log2.check();
				if (currentAddress == null) {
					// nothing to call
					break;
				}
				// The call goes to the conversation address, not to the chosen message, and the
				// parsed URI is recycled once performAction returns.
				SipUri uri = SipUri.parse(currentAddress);
				VippieApplication.performAction(this, uri, 1);
				uri.recycle();
				break;
			case 2:
				com.jalvatra.util.Log2.check();
				long id = msg.getId();
				try {
					// A failed delete is logged and swallowed, and the item still reports as
					// handled.
					VippieApplication.getMessagesManager().delete(msg.getType(), id);
				} catch (Exception e) {
					Log2.inspect();
				}
				break;
			case 4:
				com.jalvatra.util.Log2.check();
				ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				manager.setText(msg.getBody());
				break;
			case 1:
				com.jalvatra.util.Log2.check();
				resendAction.resendMessage(msg);
				break;
			default:
				// Any other id goes to the superclass, and its answer becomes the return value.
				ok = super.onMenuItemSelected(featureId, item);
		}
		return ok;
	}

	private boolean hasAddress() {
		return currentAddress != null;
	}

	private void startMessageLoad() {
		if (currentAddress != null) {
			// This path calls messageLoader directly with true and leaves loading and
			// reloadPending untouched, unlike requestReload, which passes false.
			messageLoader.load(true);
		}
	}

	/**
	 * Sets the activity header for message add or message display mode.
	 */
	private void refreshHeader() {
		if (hasAddress()) {
			// address is set. Show contact information
			titlePanel.setTitle(currentTitle);
			// The address field is watched only while it is visible, so the controller and the
			// panel switch modes together.
			inputController.unwatch(addressInput.getEditText());
			addressInput.setVisible(false);
		} else {
			// address not available. Show input panel
			titlePanel.clearTitle();
			titlePanel.clearIcon();
			inputController.watch(addressInput.getEditText());
			addressInput.setVisible(true);
		}
	}

	/**
	 * Sends reload request.
	 * This methods can be called whenever _reloaded_ message should be displayed.
	 * If reload is already in progress (loading flag is set) so request will wait.
	 * Eg: when message is added it's good method to launch reload of new messages list.
	 *
	 */
	final void requestReload() {

		// Example: three requests during a running load only set reloadPending. When that load
		// ends, onLoadFinished clears loading and reloadIfPending starts exactly one new load.
		synchronized (this) {
			if (loading) {
				reloadPending = true;
			} else {
				loading = true;
				reloadPending = false;
				messageLoader.load(false);
			}
		}
	}

	protected final void hideEmptyState() {
		statusView.setVisibility(View.GONE);
		statusView.setText(null);
	}


	protected final void showEmptyState() {
		statusView.setVisibility(View.VISIBLE);
		statusView.setText(R.string.messages_empty_list);
	}

	@Override
	public void onClick(View view) {
		if (view == sendButton) {
			if (!hasAddress()) {
				//no message address
				String address = addressInput.getEditText().getText().toString();
				if (!address.trim().equals("")) {
					currentAddress = address;
					currentTitle = VippieApplication.lookupDisplayName(address);
					startMessageLoad();
					refreshHeader();
				}
				// Presence is looked up again because an address may have just been chosen.
				updatePresence();
			}
			String message = messageInput.getText().toString();
			// messageSender receives the text as a String read before the field is cleared below.
			messageSender.send(message);
			//hide virtual keyboard
			InputMethodManager mgr = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
			messageInput.setText("");
		}
	}

	final void showNotRegisteredError() {
		Toast.makeText(this, R.string.xmpp_not_registered_error, Toast.LENGTH_LONG).show();
	}

	final void showAccountNotSetError() {
		Toast.makeText(this, R.string.xmpp_message_send_account_not_set_error, Toast.LENGTH_LONG).show();
	}

	/**
	 * The message is saved as unsent before it is returned. If creating or storing fails, the
	 * result is null. The messageType and encrypted arguments are not read; the message is always
	 * created with type 0.
	 */
	final InstantMessage createMessage(String content, int messageType, final boolean encrypted) {
		InstantMessage msg = null;
		try {
			MessagesProvider store = VippieApplication.getMessagesManager();
			//prepare message
			msg = ChatMessage.createOutgoing(0,
					currentAddress, content,
					Calendar.getInstance().getTime());
			msg.setSent(false);
			store.addMessage(msg, true);
		} catch (Exception e) {
			Log2.probe();
			msg = null;
		}
		return msg;
	}

	@Override
	public final void onMessagesChanged(final int type) {
		// Only types 0 and 1 trigger a reload, and only when a conversation address is set.
		if ((type == 0
				|| type == 1) && currentAddress != null) {
			requestReload();
		}
	}

	@Override
	public final void onMessageReceived(final InstantMessage msg) {
		if (msg.getType() == 0
				|| msg.getType() == 1) {
			// The received message travels as the obj of a MESSAGE_UPDATED message, so the list
			// update runs on uiHandler's thread; types other than 0 and 1 are ignored.
			Message message = uiHandler.obtainMessage(MESSAGE_UPDATED, msg);
			uiHandler.sendMessage(message);
		}
	}

	final void updatePresence() {
		// The URI is resolved only while resolvedUri is null, which a new intent sets. Later calls
		// reuse the cached value.
		if (resolvedUri == null) {
			// presence uri has not been resolved yet
			switch (messageType) {
				// The default branch covers type 0 and any other type, so the address is treated
				// as SIP.
				default:
					SipUri uri = SipUri.parse(currentAddress);
					// An address that lacks a domain gets the configured SIP server as its domain,
					// and the intermediate URI is recycled once it is replaced.
					if (uri != null && uri.lacksDomain()) {
						SipUri tmp = uri;
						uri = SipUri.withDomain(tmp,
								VippieApplication.getSettings().getSipServer());
						tmp.recycle();
					}
					resolvedUri = uri;
					break;
				case 1:
					resolvedUri = XmppUri.parse(currentAddress);
					break;
			}
		}
		Uri uri = resolvedUri;
		if (uri != null) {
			// The scheme decides the cast. For xmpp the icon comes from the contact repository's
			// presence code, and for sip from the presence manager. Either way the icon is posted
			// to uiHandler as arg1 of PRESENCE_UPDATED.
			if ("xmpp".equals(uri.getScheme())) {
				final XmppUri jid = (XmppUri) uri;
				int icon = PresenceIcons.getIconResource(VippieApplication.getXmppService().getContactRepository().getPresenceByJid(jid.getJid()).getCode());
				Message message = uiHandler.obtainMessage(PRESENCE_UPDATED, icon, 0);
				uiHandler.sendMessage(message);
			}
			if ("sip".equals(uri.getScheme())) {
				final SipUri sipUri = (SipUri) uri;
				Presence presence = VippieApplication.getSipManager().getPresenceManager().getPresence(sipUri);
				String.format("SipPresence %s - %s", sipUri, presence);
				Log2.ping();
				int icon = presence.getIcon();
				Message message = uiHandler.obtainMessage(PRESENCE_UPDATED, icon, 0);
				uiHandler.sendMessage(message);
			}
		}
	}
}
