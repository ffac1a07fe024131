package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.ContactRoster;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.XmppMessage;

/**
 * Xmpp session base class
 *
 */
public abstract class XmppSession {

	/**
	 * The listeners
	 */
	public ListenerSet listeners;
	
	/**
	 * Constructor
	 */
	public XmppSession() {
		// Each session owns its own set. ConnectionStateHandler attaches its StateListener here
		// and removes it when it switches to another session.
		listeners = new ListenerSet();
	}
	
	/**
	 * Adds a new connection listener
	 * @param listener
	 * the listener
	 */
	public final void addListener(ConnectionListener listener) {
		// The backing set is copy-on-write. Adding the same listener twice keeps one entry, and an
		// addition made during dispatch applies from the next event.
		listeners.addListener(listener);
	}
	
	/**
	 * Removes a connection listener
	 * @param listener
	 * the listener
	 */
	public final void removeListener(ConnectionListener listener) {
		// Removal during dispatch does not affect an iteration already under way, so the removed
		// listener may still receive the current event.
		listeners.removeListener(listener);
	}
	
	/**
	 * Logs in to the protocol
	 * @param host
	 * the xmpp host
	 * @param port
	 * the xmpp port
	 * @param username
	 * the username
	 * @param password
	 * the password
	 * @param source
	 * the resource
	 * @param product
	 * the product
	 * @throws XmppException
	 */
	public abstract void login(String host, int port, String username, String password,
			String source, String product) throws XmppException;
	
	/**
	 * Logs out of the protocol
	 */
	public abstract void logout();
	
	/**
	 * Reports if the connection is open
	 * @return
	 * true of false
	 */
	public abstract boolean isConnected();
	
	/**
	 * Sets the contact presence
	 * @param mode
	 * the presence mode
	 * @param status
	 * the status
	 * @throws XmppException
	 */
	public abstract void setPresence(int mode, String status) throws XmppException;
	
	/**
	 * Hook run by the asynchronous disconnect; does nothing by default
	 * @throws XmppException
	 */	
	public void dropConnection() throws XmppException {
		
	}
	
	/**
	 * Retrieves the account's roster
	 * @return
	 * the current roster
	 * @throws XmppException
	 */
	public abstract ContactRoster getRoster() throws XmppException;
	
	/**
	 * Adds a new contact to the roster
	 * @param contact
	 * the contact
	 * @throws XmppException
	 */
	public abstract void addContact(XmppContact contact) throws XmppException;
	
	/**
	 * Updates the edited contact
	 * @param contact
	 * the contact
	 * @throws XmppException
	 */
	public abstract void editContact(XmppContact contact) throws XmppException;
	
	/**
	 * Deletes a contact from the roster
	 * @param contact
	 * the contact
	 * @throws XmppException
	 */
	public abstract void deleteContact(XmppContact contact) throws XmppException;

	/**
	 * Sends a message.
	 *
	 * @param message
	 * the message
	 * @throws XmppException
	 */
	public abstract void sendMessage(XmppMessage message) throws XmppException;

	/**
	 * Performs a subscription request.
	 * @param jid
	 * the jid to subscribe to
	 * @throws XmppException
	 */
	public abstract void requestSubscription(String jid) throws XmppException;

	/**
	 * Accepts a subscription request.
	 * @param jid
	 * the jid that asked to subscribe
	 * @throws XmppException
	 */
	public abstract void acceptSubscription(String jid) throws XmppException;
	
}
