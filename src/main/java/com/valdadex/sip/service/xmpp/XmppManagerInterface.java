/*
 * Declares the application's XMPP service: lifecycle, account, connection state, listeners,
 * messaging and roster edits.
 */
package com.valdadex.sip.service.xmpp;

import android.content.Context;

/**
 * The application's XMPP service.
 */
public interface XmppManagerInterface {

	void register(ContactSource contactSource);

	void shutdown();

	void updateAccount(XmppAccount account);

	/**
	 * Failures are reported as an XmppException whose XmppError code says what went wrong.
	 */
	void sendMessage(XmppMessage message) throws XmppException;

	boolean isConnected();

	boolean isRunning();

	/**
	 * True when the current account has the data to log in.
	 */
	boolean isAccountSet();

	/**
	 * The registration state is an XmppError, so its code uses the same numbering as connection
	 * failures.
	 */
	void setRegistrationState(XmppError registrationState);

	XmppError getRegistrationState();

	XmppAccount getAccount();

	void addListener(XmppListener listener);

	void removeListener(XmppListener listener);

	ContactRepositoryApi getContactRepository();

	void showErrorDialog(Context context, XmppAccount account, XmppError error);

	void startService(Context context);

	void stopService(Context context);

	/**
	 * Like the other roster edits, this signals failure through an XmppException rather than a
	 * return value.
	 */
	void addContact(XmppContact contact) throws XmppException;

	void removeContact(XmppContact contact) throws XmppException;

	void updateContact(XmppContact contact) throws XmppException;

	void refresh();
}
