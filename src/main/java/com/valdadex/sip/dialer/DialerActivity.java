package com.valdadex.sip.dialer;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.valdadex.sip.R;
import com.valdadex.sip.SignUpActivity;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.contacts.ContactInfoActivity;
import com.valdadex.sip.contacts.ContactItem;
import com.valdadex.sip.contacts.ContactItemListener;
import com.valdadex.sip.contacts.ContactsActivity;
import com.valdadex.sip.contacts.ContactsList;
import com.valdadex.sip.dialer.widget.Dialpad;
import com.valdadex.sip.dialer.widget.StatusBar;
import com.valdadex.sip.messages.MsgThreadsActivity;
import com.valdadex.sip.service.xmpp.RegistrationCallback;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppManagerInterface;
import com.valdadex.sip.services.registration.RegistrationListener;
import com.valdadex.sip.services.registration.RegistrationManager;
import com.valdadex.sip.settings.AppSettings;
import com.valdadex.sip.settings.SettingsActivity;
import com.valdadex.sip.util.LogCollector;
import com.valdadex.sip.widget.BottomBar;
import com.valdadex.sip.widget.BottomBarListener;
import com.valdadex.sip.widget.Button;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipAccount;

/**
 * Dialer screen: status line, web panel, recent calls and contacts filtered by the typed number,
 * and the dialpad. Its options menu leads to the other screens of the app.
 */
public class DialerActivity extends BaseDialerActivity implements BottomBarListener {

	/** Id of buttons in bottom bar. */
	private static final int[] buttonIds = {
		R.id.btn_dialer_dialpad,
		R.id.btn_dialer_call,
		R.id.btn_dialer_more,
	};

	/** Handler for list, status and registration messages. */
	Handler handler = new DialerHandler(this);

	/** Row callbacks of the recent calls and contacts list. */
	ContactItemListener contactItemListener = new DialerContactListener(this, (byte) 0);

	/** Refreshes the list when a contact photo has been loaded. */
	DialerBitmapListener photoCallback = new DialerBitmapListener(this, (byte) 0);

	/** Recent calls and contacts. */
	ContactsList contactsAdapter;

	Dialpad dialPad;

	StatusBar statusView;

	private Runnable registrationStatusRunnable = new DialerRegistrationStatusRunnable(this);

	private RegistrationListener accountListener = new DialerAccountListener(this);

	private RegistrationCallback xmppListener = new DialerXmppListener(this);

	private WebView webView;

	private BottomBar bottomBar;

	private Button dialpadButton;

	/** False while the list is scrolled by touch; photo refreshes wait until it is idle. */
	private boolean listIdle = true;

	private boolean refreshPending = false;

	@Override
	public void onCreate(Bundle savedInstance) {
		// The base class sets the dialer layout and handles the launch intent.
		super.onCreate(savedInstance);

		statusView = (StatusBar) findViewById(R.id.dialer_status_bar);
		webView = (WebView) findViewById(R.id.dialer_web_view);
		contactsAdapter = (ContactsList) findViewById(R.id.dialer_contacts_list);
		dialPad = (Dialpad) findViewById(R.id.dialer_dialpad);
		bottomBar = (BottomBar) findViewById(R.id.dialer_bottom_bar);
		bottomBar.setListener(this);

		dialPad.setDialpadListener(new DialerSearchListener(this, (byte) 0));
		contactsAdapter.setOnScrollListener(new DialerScrollListener(this));
		registerForContextMenu(contactsAdapter.getListView());

		// The panel stays hidden until a page has loaded.
		webView.setWebViewClient(new DialerWebViewClient(this, (byte) 0));
		webView.loadUrl(getWebPanelUrl());

		RegistrationManager r = VippieApplication.getServices().getRegistrationManager();
		if (r != null) {
			r.addListener(accountListener);
		}
		VippieApplication.getXmppService().addListener(xmppListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppSettings settings = VippieApplication.getSettings();
		dialPad.setVibrationEnabled(settings.isDialpadVibrationEnabled());
		dialPad.setSoundEnabled(settings.isDialpadSoundEnabled());

		handler.post(registrationStatusRunnable);
		updateAccountViews();

		// Reloaded on every return, so calls made meanwhile show up in the recent calls.
		new DialerContactsLoaderThread(this).start();

		// An approved top-up changes what the panel shows.
		if (TopUpActivity.transactionApproved) {
			TopUpActivity.transactionApproved = false;
			webView.reload();
		}
	}

	@Override
	protected void onDestroy() {
		photoCallback.markDone();
		handler.removeCallbacks(registrationStatusRunnable);

		RegistrationManager r = VippieApplication.getServices().getRegistrationManager();
		if (r != null) {
			r.removeListener(accountListener);
		}
		VippieApplication.getXmppService().removeListener(xmppListener);

		unregisterForContextMenu(contactsAdapter.getListView());
		bottomBar.setListener(null);

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Back from the call screen, for a new call or a transfer target: start over with an empty
		// number. The launch intent comes here before the views are looked up.
		if (intent.getAction() != null && dialPad != null) {
			resetDialer();
		}
	}

	// ------------------------------------------
	// Options menu
	// ------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, 0, Menu.NONE, R.string.contacts_title);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.messages_title);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_checkrate);
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.callback_title);
		menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_topup);
		menu.add(Menu.NONE, 5, Menu.NONE, R.string.menu_settings);
		menu.add(Menu.NONE, 7, Menu.NONE, R.string.menu_send_logs);
		menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_exit);
		menu.add(Menu.NONE, 8, Menu.NONE, R.string.menu_logout);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(this, ContactsActivity.class));
			return true;
		case 1:
			startActivity(new Intent(this, MsgThreadsActivity.class));
			return true;
		case 2:
			checkRate(null);
			return true;
		case 3:
			startActivity(new Intent(this, CallbackActivity.class));
			return true;
		case 4:
			startActivity(new Intent(this, TopUpActivity.class));
			return true;
		case 5:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case 7:
			new LogCollector().sendLogs();
			return true;
		case 6:
			// Going offline disconnects the account; the other choice leaves it running in the
			// background.
			new AlertDialog.Builder(this)
				.setTitle(R.string.menu_exit)
				.setMessage(R.string.dialer_exit_message)
				.setPositiveButton(R.string.dialer_exit_offline, new DialerExitOfflineListener(this))
				.setNegativeButton(R.string.dialer_exit_background, new DialerExitBackgroundListener(this))
				.show();
			return true;
		case 8:
			// SIP and chat stop; the dialer would open them again, so it closes.
			VippieApplication.logout();
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// ------------------------------------------
	// Context menu of the list
	// ------------------------------------------

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ContactItem contactItem = (ContactItem) contactsAdapter.getAdapter().getItem(info.position);

		contactItemListener.onCreateContextMenu(contactItem, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ContactItem contactItem = (ContactItem) contactsAdapter.getAdapter().getItem(info.position);

		return contactItemListener.onContextItemSelected(contactItem, info.position, item);
	}

	/**
	 * Context items the row listener does not know.
	 */
	final boolean handleContextItem(int position, MenuItem item) {
		return super.onContextItemSelected(item);
	}

	// ------------------------------------------
	// BottomBarListener
	// ------------------------------------------

	@Override
	public final void onBottomBarInflated(BottomBar bottomBar) {
		dialpadButton = (Button) bottomBar.findViewById(R.id.btn_dialer_dialpad);
	}

	@Override
	public final void onButtonClicked(Button button) {
		switch (button.getId()) {
		case R.id.btn_dialer_dialpad:
			setDialpadVisible(dialPad.getVisibility() != View.VISIBLE);
			break;
		case R.id.btn_dialer_call:
			// Without an account there is nothing to call with, so account creation is offered.
			if (VippieApplication.isRegisterPossible()) {
				dialNumber(dialPad.getNumber());
			} else {
				new AlertDialog.Builder(this)
					.setMessage(R.string.error_configure_account)
					.setPositiveButton(R.string.button_ok, new DialerConfirmListener(this))
					.setNegativeButton(R.string.button_cancel, null)
					.show();
			}
			break;
		case R.id.btn_dialer_more:
			openOptionsMenu();
			break;
		}
	}

	@Override
	public final int getLayoutId() {
		return R.layout.bottom_bar_dialer;
	}

	@Override
	public final int[] getButtonIds() {
		return buttonIds;
	}

	// ------------------------------------------
	// SIP state
	// ------------------------------------------

	@Override
	protected void onConnected() {
		handler.post(registrationStatusRunnable);
	}

	@Override
	protected void onDisconnected() {
		handler.post(registrationStatusRunnable);

		// Lost through a refused registration, not a logout.
		if (!isRegistering() && getSipService().getRegistrationStatusCode() >= 300) {
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void onAccountChanged(SipAccount account) {
		handler.post(registrationStatusRunnable);
	}

	@Override
	protected void onSettingsChanged() {
		handler.post(registrationStatusRunnable);
	}

	// ------------------------------------------
	// Used by the helper classes
	// ------------------------------------------

	final boolean isRegistering() {
		return getSipService().isRegistering();
	}

	final void showRegistrationFailed() {
		VippieApplication.showRegistrationError(this, getSipService().getRegistrationStatusCode());
	}

	final void showXmppError(XmppError error) {
		updateAccountViews();
		VippieApplication.getXmppService().showErrorDialog(this, VippieApplication.getXmppService().getAccount(), error);
	}

	final void showContactDetails(Contact contact) {
		Intent intent = new Intent(this, ContactInfoActivity.class);
		intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
		startActivity(intent);
	}

	final void editContact(Contact contact) {
		Intent intent = new Intent(this, ContactInfoActivity.class);
		intent.setAction(Intent.ACTION_EDIT);
		intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
		startActivity(intent);
	}

	final void addContact(String number) {
		contactsAdapter.openContactEditor(number);
	}

	/**
	 * Opens the rate check; with a prefix the rate is checked at once.
	 */
	final void checkRate(String prefix) {
		Intent intent = new Intent(this, CheckrateActivity.class);
		intent.putExtra("EXTRA_PREFIX", prefix);
		startActivity(intent);
	}

	final void resetDialer() {
		dialPad.clearNumber();
		contactsAdapter.applyFilter(dialPad.getNumber());
		setDialpadVisible(true);
	}

	final void setListIdle(boolean idle) {
		listIdle = idle;

		if (idle && refreshPending) {
			refreshList(true);
		}
	}

	final void setDialpadVisible(boolean visible) {
		dialPad.setVisibility(visible ? View.VISIBLE : View.GONE);
		dialpadButton.setCompoundDrawablesWithIntrinsicBounds(visible ? R.drawable.ic_btn_dialer_hide : R.drawable.ic_btn_dialer_show, 0, 0, 0);
	}

	final void back() {
		onBackPressed();
	}

	final void startAccountAddActivityOrBrowser() {
		startActivity(new Intent(this, SignUpActivity.class));
	}

	/**
	 * Called from the photo loader thread, so the list itself is refreshed through the handler.
	 * While the list is scrolled the refresh waits until it is idle, unless now is true.
	 */
	final void refreshList(boolean now) {
		if (now || listIdle) {
			refreshPending = false;
			handler.sendEmptyMessage(4);
		} else {
			refreshPending = true;
		}
	}

	// ------------------------------------------
	// Private
	// ------------------------------------------

	final void updateAccountViews() {
		statusView.setAccountName(VippieApplication.getSettings().getUserName());

		XmppManagerInterface xmppManager = VippieApplication.getXmppService();
		XmppAccount xmppAccount = xmppManager.getAccount();
		statusView.setXmppAccount(xmppAccount.isEnabled() ? xmppAccount.getJid() : null);
		statusView.setXmppStatus(xmppManager.isConnected() ? R.string.account_registered : R.string.account_not_registered);
	}

	private String getWebPanelUrl() {
		// The shop's account page for the logged-in user.
		String login = VippieApplication.getSettings().getUserName();
		String url = "http://shop.example/OnlineShop/AccountMobile.aspx?config=CommonClientConfig";
		url = url + "&referrer=androidDialer";
		url = url + "&login=" + Uri.encode(login != null ? login : "");
		return url;
	}
}
