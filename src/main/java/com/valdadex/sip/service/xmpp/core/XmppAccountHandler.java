/*
 * Drives one XMPP account. connect validates the account, creates the session once and keeps it,
 * starts a fresh command queue and hands control to the connector with AccountCallbacks. Every
 * outgoing operation checks that a session and queue exist and then queues a command, except
 * acceptSubscription, which calls the session directly. The field lock guards account,
 * commandQueue, currentRoster and the session. The callback classes share this state and
 * synchronize on the same lock.
 */
package com.valdadex.sip.service.xmpp.core;

import com.valdadex.sip.service.xmpp.ContactRoster;
import org.apache.commons.lang.StringUtils;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.XmppMessage;
import com.valdadex.sip.service.xmpp.command.AddContactCommand;
import com.valdadex.sip.service.xmpp.command.DeleteContactCommand;
import com.valdadex.sip.service.xmpp.command.EditContactCommand;
import com.valdadex.sip.service.xmpp.command.SendMessageCommand;
import com.valdadex.sip.service.xmpp.command.SetPresenceCommand;
import com.valdadex.sip.service.xmpp.command.SubscriptionRequestCommand;
import com.valdadex.sip.service.xmpp.connection.CommandQueue;
import com.valdadex.sip.service.xmpp.connection.XmppConnection;
import com.valdadex.sip.service.xmpp.connection.XmppSession;
import com.valdadex.sip.service.xmpp.roster.RosterConnectionFactory;
import com.valdadex.sip.service.xmpp.roster.XmppRosterConnection;
import com.jalvatra.util.Log2;

public final class XmppAccountHandler {

  /**
   * Shared monitor for the handler and its callback objects. Nested acquisitions, such as from
   * setAccount into reloginAccount, work because Java monitors are reentrant.
   */
  final Object lock = new Object();
  final XmppListenerHolder store;
  XmppAccount account;
  CommandQueue commandQueue;
  /**
   * The roster the contact forwarder is attached to. RegistrationListener replaces it, and
   * disconnect detaches from it.
   */
  ContactRoster currentRoster;
  private final ConnectionEventForwarder connectionListener = new ConnectionEventForwarder(this, (byte) 0);
  final RegistrationListener registrationListener = new RegistrationListener(this, (byte) 0);
  final ContactListForwarder contactListener = new ContactListForwarder(this, (byte) 0);
  private XmppConnection connector;
  /**
   * Created on the first connect and kept afterwards, including across disconnect, so later
   * connects reuse it.
   */
  private XmppSession connection;

  public XmppAccountHandler(XmppAccount account, XmppConnection connector, XmppListenerHolder store) {
    this.account = account;
    this.connector = connector;
    this.store = store;
  }

  public final void connect() throws XmppException {
    synchronized (lock) {
      String.format("XMPP account handler - registering to account: %s", account);
      Log2.check();
      XmppAccount acc = account;
      // Account needs host, user and a positive port, and a status other than 7
      if (StringUtils.isEmpty(acc.getHost()) || acc.getPort() <= 0 || StringUtils.isEmpty(acc.getUsername()) || acc.getStatus() == 7) {
        throw new XmppException(new XmppError(10));
      }
      // With an existing session, either the connector or the session reporting a live connection
      // rejects the call with error 6.
      if (connection != null && (connector.isConnected() || connection.isConnected())) {
        throw new XmppException(new XmppError(6));
      }
      RosterConnectionFactory.configure();
      if (connection == null) {
        // The listener is added only when the session is created, so repeated connects do not
        // register it twice.
        connection = new XmppRosterConnection();
        connection.addListener(connectionListener);
      }
      // Any queue from an earlier connect is stopped before it is replaced, so only one queue ever
      // feeds the session.
      if (commandQueue != null) {
        commandQueue.stop();
      }
      commandQueue = new CommandQueue(connection, store);
      connector.connect(account, connection, new AccountCallbacks(this, (byte) 0));
    }
  }

  public final boolean isConnected() {
    boolean connected;
    synchronized (lock) {
      connected = connection != null && connection.isConnected();
    }
    return connected;
  }

  public final void disconnect() {
    synchronized (lock) {
      // Clears the store's listener first, then detaches the roster forwarder. It stops the queue
      // and sets it to null, so checkConnected fails until the next connect.
      store.setListener(null);
      if (currentRoster != null) {
        currentRoster.removeListener(contactListener);
      }
      if (commandQueue != null) {
        commandQueue.stop();
        commandQueue = null;
      }
      connector.disconnect();
    }
  }

  /**
   * sendPresence and sendInitialPresence both queue a SetPresenceCommand. sendInitialPresence
   * reuses the account's stored status and status text.
   */
  public final void sendPresence(int status, String statusText) throws XmppException {
    doLogin(status, statusText);
  }

  public final void sendInitialPresence() throws XmppException {
    doLogin(account.getStatus(), account.getStatusText());
  }

  /**
   * Only the XmppException from checkConnected reaches the caller. A failure while enqueueing is
   * logged and swallowed.
   */
  private void doLogin(int status, String statusText) throws XmppException {
    synchronized (lock) {
      checkConnected();
      try {
        commandQueue.enqueue(new SetPresenceCommand(account, status, statusText));
      } catch (Exception e) {
        Log2.probe();
      }
    }
  }

  /**
   * Checks only that a session object and a command queue exist, not that it is connected.
   * Callers hold lock.
   */
  final void checkConnected() throws XmppException {
    if (connection == null || commandQueue == null) {
      throw new XmppException(new XmppError(7));
    }
  }

  public final XmppAccount getAccount() {
    XmppAccount acc;
    synchronized (lock) {
      acc = account;
    }
    return acc;
  }

  public final void setAccount(XmppAccount acc) throws XmppException {
    synchronized (lock) {
      checkConnected();
      XmppAccount old = account;
      account = acc;
      Log2.check();
      synchronized (lock) {
        // A relogin is queued only when the presence actually changed. Old status 1 with text "a"
        // against new status 1 with "a" queues nothing, while new text "b" queues a
        // SetPresenceCommand.
        if (old == null || old.getStatus() != account.getStatus() || !StringUtils.equals(old.getStatusText(), account.getStatusText())) {
          reloginAccount();
        }
      }
    }
  }

  /**
   * Swallows every failure, including a missing session or queue, so callers such as onConnected
   * never see an exception from it.
   */
  final void reloginAccount() {
    Log2.check();
    try {
      synchronized (lock) {
        checkConnected();
        doLogin(account.getStatus(), account.getStatusText());
      }
    } catch (Exception e) {
      Log2.probe();
    }
  }

  /**
   * Like the other queued operations, it throws only when no session or queue exists. Enqueue
   * errors are logged, not rethrown.
   */
  public final void sendMessage(XmppMessage message) throws XmppException {
    synchronized (lock) {
      checkConnected();
      try {
        commandQueue.enqueue(new SendMessageCommand(account, message));
      } catch (Exception e) {
        Log2.probe();
      }
    }
  }

  public final void requestAuthorization(String jid) throws XmppException {
    synchronized (lock) {
      checkConnected();
      try {
        commandQueue.enqueue(new SubscriptionRequestCommand(account, jid));
      } catch (Exception e) {
        Log2.probe();
      }
    }
  }

  /**
   * Answers a subscription request at once, outside the command queue.
   */
  public final void acceptSubscription(String jid) throws XmppException {
    synchronized (lock) {
      checkConnected();
      connection.acceptSubscription(jid);
    }
  }

  public final void addContact(XmppContact xmppContact) throws XmppException {
    synchronized (lock) {
      checkConnected();
      try {
        commandQueue.enqueue(new AddContactCommand(account, xmppContact));
      } catch (Exception e) {
        Log2.probe();
      }
    }
  }

  public final void deleteContact(XmppContact xmppContact) throws XmppException {
    synchronized (lock) {
      checkConnected();
      try {
        commandQueue.enqueue(new DeleteContactCommand(account, xmppContact));
      } catch (Exception e) {
        Log2.probe();
      }
    }
  }

  public final void updateContact(XmppContact xmppContact) throws XmppException {
    synchronized (lock) {
      checkConnected();
      try {
        commandQueue.enqueue(new EditContactCommand(account, xmppContact));
      } catch (Exception e) {
        Log2.probe();
      }
    }
  }

  /**
   * Only asks the connector to disconnect asynchronously. The contact list is not reloaded here.
   */
  public final void reloadContacts() {
    connector.disconnectAsync();
  }
}
