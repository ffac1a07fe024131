/*
 * Runs the app's single XMPP account: a static instance keeps one current XmppAccountHandler,
 * starting from a shared idle handler, and routes sending, contact edits and roster reloads to it
 * while holding lock. register attaches the ContactSource to the contact repository, subscribes
 * the internal event handler to the dispatcher, and connects if the saved account is enabled.
 * updateAccount decides whether an account change needs a new handler, wiping stored contacts when
 * the JID changes. shutdown disconnects and returns to idle. Handler events reach the dispatcher,
 * which passes them to the internal handler and to listeners added from outside.
 */
package com.valdadex.sip.service.xmpp.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.xmpp.ContactRepositoryApi;
import com.valdadex.sip.service.xmpp.ContactSource;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.XmppListener;
import com.valdadex.sip.service.xmpp.XmppManagerInterface;
import com.valdadex.sip.service.xmpp.XmppMessage;
import com.valdadex.sip.service.xmpp.connection.ConnectionStateHandler;
import com.jalvatra.util.Log2;

import org.apache.commons.lang.StringUtils;

public final class XmppManager
implements XmppManagerInterface {

	// default service state; must be initialized before INSTANCE, which starts in it
	private static final XmppAccountHandler idleState = new XmppAccountHandler(new XmppAccount(),
			                                                                   new ConnectionStateHandler(),
			                                                                   new XmppListenerHolder());

	// default singleton
	private static final XmppManager INSTANCE = new XmppManager();

	// instance variables
	Dialog errorDialog = null;
	/**
	 * Guards currentState, store and registrationState; connect() does not take it and relies on
	 * its caller already holding it.
	 */
	final Object lock = new Object();
	private ContactSource store;
	private final XmppEventDispatcher dispatcher = new XmppEventDispatcher();
	private final XmppEventHandler eventListener = new XmppEventHandler(this, (byte) 0);
	final ContactRepository contacts = new ContactRepository();
	private XmppError registrationState;
	/**
	 * isRunning tests identity with idleState, so any handler other than the shared idle one
	 * counts as running.
	 */
	XmppAccountHandler currentState = idleState;

	@Override
	public final void register(final ContactSource contactSource) {
		synchronized (this.lock) {
			this.store = contactSource;
			this.contacts.setSource(contactSource);
			// Calling register again does not subscribe the handler twice, because the
			// dispatcher's set ignores duplicates.
			this.dispatcher.addListener(this.eventListener); // register for events

			// update with the previous account data settings
			try {
				final XmppAccount account = VippieApplication.getSettings().getXmppAccount();

				// connect on startup only if the account asks for it
				final boolean registerOnStartup = account.isEnabled();
				String.format("XMPP manager - registerOnStartup: %b", registerOnStartup);
				Log2.check();

				if (registerOnStartup) {
					updateAccount(account);
				}
			}
			catch (final Exception ex) {
				// Failures while reading or applying the saved account are only logged, and the
				// source stays attached.
				Log2.probe();
			}
		}
	}

	@Override
	public final void shutdown() {
		Log2.check();
		synchronized (this.lock) {
			// drop the current handler and go back to the idle state
			if (this.currentState != null) {
				currentState.disconnect();
				// Going back to idleState makes isRunning return false.
				currentState = idleState;
			}

			VippieApplication.updateRegisterNotification();
		}
	}

	@Override
	public final void updateAccount(final XmppAccount account) {
		if (account == null) {
			throw new NullPointerException();
		}

		synchronized (this.lock) {
			boolean reconnect = false;

			// we might need to do a full account reset
			final XmppAccountHandler currentHandler = this.currentState;
			final XmppAccount oldAccount = currentHandler.getAccount();
			// Any difference in username, port, server, resource, password or host forces a new
			// handler; the string fields compare null-safely, so null against null counts as
			// equal.
			if (oldAccount == null) {
				reconnect = true;
			}
			else if (!StringUtils.equals(oldAccount.getUsername(), account.getUsername())) {
				reconnect = true;
			}
			else if (oldAccount.getPort() != account.getPort()) {
				reconnect = true;
			}
			else if (!StringUtils.equals(oldAccount.getServer(), account.getServer())) {
				reconnect = true;
			}
			else if (!StringUtils.equals(oldAccount.getResource(), account.getResource())) {
				reconnect = true;
			}
			else if (!StringUtils.equals(oldAccount.getPassword(), account.getPassword())) {
				reconnect = true;
			}
			else if (!StringUtils.equals(oldAccount.getHost(), account.getHost())) {
				reconnect = true;
			}
			else if ((oldAccount.getStatus() == 7) || (account.getStatus() == 7)) {
				reconnect = account.getStatus() != oldAccount.getStatus();
			}

			String.format("XMPP manager - account change: %s -> %s reconnection: %b",
				                         new Object[] { oldAccount, account, Boolean.valueOf(reconnect) });
			Log2.check();

			// A handler that is not connected is always rebuilt, even when the account is
			// unchanged, so calling updateAccount with the same account retries the connection.
			if (!this.currentState.isConnected()) {
				//update regardless...
				Log2.check();
				reconnect = true;
			}

			if (reconnect) {
				// The old handler is disconnected and the registration state reset before anything
				// new is built.
				currentHandler.disconnect();
				setRegistrationState(null);

				final String oldMyJid = this.store.getMyJid();
				final String newMyJid = account.getJid();
				// JIDs are compared ignoring case, so a change only in letter case keeps the
				// stored data; account.getJid() must not be null here.
				if (!newMyJid.equalsIgnoreCase(oldMyJid)) {
					// With no previous JID, as on first use, nothing is dropped and only the new
					// JID is stored.
					if (oldMyJid != null) {
						String.format("XMPP manager - dropping all data from the previous account: %s", oldMyJid);
						Log2.check();
						this.store.clear();
						// Reloading right after clear makes the repository match the now empty
						// store.
						this.contacts.reload();
					}

					String.format("XMPP manager - storing current account data: %s", newMyJid);
					Log2.check();
					this.store.setMyJid(newMyJid);
				}

				// Each new handler gets its own holder pointing at the one dispatcher, so
				// listeners added through addListener keep receiving events across reconnections.
				final XmppListenerHolder listenerHolder = new XmppListenerHolder();
				listenerHolder.setListener(this.dispatcher);
				this.currentState = new XmppAccountHandler(account, new ConnectionStateHandler(), listenerHolder);
				// connect runs while lock is still held, so other locked calls wait until the
				// attempt returns or fails.
				connect();
			}
			else {
				try {
					// Without a reconnect, the existing handler is kept and given the new account;
					// errors here are only logged.
					this.currentState.setAccount(account);
				} catch (final Exception e) {
					Log2.logDebug(String.format("XMPP manager - error while updating account: %s", new Object[] { e }), e);
				}
			}

			VippieApplication.updateRegisterNotification();
		}
	}

	final void connect() {
		try {
			this.currentState.connect();
		}
		catch (final XmppException xmppException) {
			Log2.probe();
			// Code 10 only logs which of invalid login data or an unavailable status stopped the
			// attempt. Every XmppException, whatever its code, then clears the contact repository,
			// while other exceptions are logged and leave it alone.
			switch (xmppException.getError().getCode()) {
			case 10:
				final XmppAccount account = this.currentState.getAccount();
				if (!account.isValid()) {
					Log2.logDebug("XMPP manager - register interrupted, account has invalid login data");
				}

				if (account.getStatus() == 7) {
					Log2.logDebug("XMPP manager - register interrupted, presence was set to unavailable");
				}
				break;
			default:
				break;
			}

			this.contacts.clear();
		}
		catch (final Exception e) {
			Log2.logError(String.format("XMPP manager - error while registering to account: %s", new Object[] { e }));
		}
	}

	@Override
	public final void sendMessage(final XmppMessage message) throws XmppException {
		synchronized (this.lock) {
			this.currentState.sendMessage(message);
		}
	}

	@Override
	public final boolean isConnected() {
		synchronized (this.lock) {
			return this.currentState != null ? this.currentState.isConnected() : false;
		}
	}

	@Override
	public final boolean isAccountSet() {
		synchronized (this.lock) {
			return this.currentState.getAccount().isValid();
		}
	}

	@Override
	public final boolean isRunning() {
		synchronized (this.lock) {
			return this.currentState != idleState;
		}
	}

	@Override
	public final void setRegistrationState(final XmppError registrationState) {
		synchronized (this.lock) {
			this.registrationState = registrationState;
		}
	}

	@Override
	public final XmppError getRegistrationState() {
		synchronized (this.lock) {
			return this.registrationState;
		}
	}

	@Override
	public final XmppAccount getAccount() {
		synchronized (this.lock) {
			return this.currentState != null ? this.currentState.getAccount() : null;
		}
	}

	public static XmppManagerInterface getInstance() {
		return INSTANCE;
	}

	@Override
	public void addListener(final XmppListener listener) {
		// Listeners go to the long-lived dispatcher rather than to the current handler, so they
		// outlast account changes and shutdown.
		this.dispatcher.addListener(listener);
	}

	@Override
	public void removeListener(final XmppListener listener) {
		this.dispatcher.removeListener(listener);
	}

    @Override
    public ContactRepositoryApi getContactRepository() {
        return this.contacts;
    }

	/**
	 * Only one dialog is shown at a time: while errorDialog is set, calls do nothing, and the
	 * button and cancel listeners reset it. Codes 4 and 3 pick the authentication and server messages,
	 * anything else the unknown one. The JID goes on a second line.
	 */
	@Override
	public final void showErrorDialog(final Context context,
	                                  final XmppAccount account,
	                                  final XmppError error) {
		if (this.errorDialog == null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.xmpp_regstate_error_title);

			final int messageId;
			switch (error.getCode()) {
			case 4:
				messageId = R.string.regstate_authentification_error;
				break;
			case 3:
				messageId = R.string.regstate_server_error;
				break;

			default:
				messageId = R.string.regstate_unknown_error;
			}

			builder.setMessage(String.format("%s\n%s",
			                                 context.getResources().getString(messageId),
			                                 account.getJid()));
			builder.setNeutralButton(R.string.regstate_ok_button,
			                         new ErrorDialogDismissListener(this));
			builder.setPositiveButton(R.string.regstate_settings_button,
			                          new ErrorDialogSettingsListener(this, context));
			builder.setOnCancelListener(new ErrorDialogDismissListener(this));

			this.errorDialog = builder.create();
			this.errorDialog.show();
		}
	}

	@Override
	public void startService(final Context context) {
		Log2.check();
		// Starting and stopping go through XmppService; this manager's own state is not touched
		// here.
		context.startService(new Intent(context, XmppService.class));
	}

	@Override
	public void stopService(final Context context) {
		Log2.check();
		context.stopService(new Intent(context, XmppService.class));
	}

	@Override
	public void addContact(final XmppContact contact) throws XmppException {
		synchronized (this.lock) {
			this.currentState.addContact(contact);
		}
	}

	@Override
	public void removeContact(final XmppContact contact) throws XmppException {
		synchronized (this.lock) {
			this.currentState.deleteContact(contact);
		}
	}

	@Override
	public void updateContact(final XmppContact contact) throws XmppException {
		synchronized (this.lock) {
			this.currentState.updateContact(contact);
		}
	}

	@Override
	public void refresh() {
		synchronized (this.lock) {
			// refresh asks whichever handler is current, even the idle one, to reload contacts.
			this.currentState.reloadContacts();
		}
	}
}
