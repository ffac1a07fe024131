package com.valdadex.sip.service.xmpp.roster;

import com.valdadex.sip.service.xmpp.ContactRoster;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.XmppMessage;
import com.valdadex.sip.service.xmpp.XmppUri;
import com.valdadex.sip.service.xmpp.connection.XmppSession;
import com.jalvatra.util.Log2;

import java.util.Collections;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * The XMPP session over Smack. Every login opens a new connection, and the roster of that login
 * is handed out as one XmppRosterSource. Calls made while not logged in fail with error 7.
 */
public final class XmppRosterConnection extends XmppSession {

  private XMPPConnection connection;
  private XmppRosterSource rosterSource;

  /**
   * A user name with a domain logs in to that service; otherwise the host is the service. Errors
   * while connecting give code 2 (3 for a stream error from the server), a refused login code 4.
   */
  @Override
  public final void login(String host, int port, String username, String password, String source, String product) throws XmppException {
    String user = username;
    String service = host;
    int at = username.indexOf('@');
    if (at >= 0) {
      user = username.substring(0, at);
      service = username.substring(at + 1);
    }
    ConnectionConfiguration config = new ConnectionConfiguration(host, port, service);
    // Reconnection is ConnectionStateHandler's job, and the first presence is sent by the presence
    // command with the account's status.
    config.setReconnectionAllowed(false);
    config.setSendPresence(false);
    XMPPConnection conn = new XMPPConnection(config);
    synchronized (this) {
      connection = conn;
      rosterSource = null;
    }
    try {
      conn.connect();
    } catch (XMPPException e) {
      Log2.logDebug(String.format("XMPP session - connection error: %s", e));
      close(conn);
      throw new XmppException(new XmppError(e.getStreamError() != null ? 3 : 2));
    }
    SmackEventListener listener = new SmackEventListener(this, conn);
    conn.addConnectionListener(listener);
    conn.addPacketListener(listener, new OrFilter(new PacketTypeFilter(Message.class), new PacketTypeFilter(Presence.class)));
    try {
      conn.login(user, password, source == null || source.length() == 0 ? product : source);
    } catch (XMPPException e) {
      Log2.logDebug(String.format("XMPP session - login error: %s", e));
      boolean connected = conn.isConnected();
      close(conn);
      throw new XmppException(new XmppError(connected ? 4 : 2));
    }
    synchronized (this) {
      // A logout during the login has dropped this connection.
      if (connection != conn) {
        conn.disconnect();
        throw new XmppException(new XmppError(2));
      }
    }
    listeners.onConnect(this);
  }

  private void close(XMPPConnection conn) {
    synchronized (this) {
      if (connection == conn) {
        connection = null;
        rosterSource = null;
      }
    }
    conn.disconnect();
  }

  /**
   * Called when Smack loses the connection; only the current one is reported.
   */
  final void onConnectionLost(XMPPConnection conn) {
    synchronized (this) {
      if (connection != conn) {
        return;
      }
      connection = null;
      rosterSource = null;
    }
    listeners.onError(this, new XmppError(2));
  }

  @Override
  public final void logout() {
    XMPPConnection conn;
    synchronized (this) {
      conn = connection;
      connection = null;
      rosterSource = null;
    }
    if (conn != null) {
      conn.disconnect();
    }
  }

  @Override
  public final synchronized boolean isConnected() {
    return connection != null && connection.isConnected() && connection.isAuthenticated();
  }

  private synchronized XMPPConnection getConnection() throws XmppException {
    if (!isConnected()) {
      throw new XmppException(new XmppError(7));
    }
    return connection;
  }

  /**
   * The network changed: the current connection is dropped and reported lost, so the reconnect
   * path opens a new one.
   */
  @Override
  public final void dropConnection() throws XmppException {
    XMPPConnection conn;
    synchronized (this) {
      conn = connection;
    }
    if (conn != null) {
      conn.disconnect();
      onConnectionLost(conn);
    }
  }

  @Override
  public final void setPresence(int mode, String status) throws XmppException {
    Presence presence = new Presence(mode == 7 ? Presence.Type.unavailable : Presence.Type.available);
    if (mode != 7) {
      presence.setMode(RosterStatusMapper.toMode(mode));
    }
    if (status != null && status.length() > 0) {
      presence.setStatus(status);
    }
    getConnection().sendPacket(presence);
  }

  /**
   * Smack waits for the roster of the login before it returns it.
   */
  @Override
  public final ContactRoster getRoster() throws XmppException {
    Roster roster = getConnection().getRoster();
    synchronized (this) {
      if (rosterSource == null) {
        rosterSource = new XmppRosterSource(roster);
        for (RosterEntry entry : roster.getEntries()) {
          rosterSource.setItem(new RosterEntryItem(entry));
        }
      }
      return rosterSource;
    }
  }

  @Override
  public final void addContact(XmppContact contact) throws XmppException {
    try {
      getConnection().getRoster().createEntry(contact.getUri().getJid(), contact.getName(), null);
    } catch (XMPPException e) {
      Log2.logDebug(String.format("XMPP session - add contact error: %s", e));
      throw new XmppException(new XmppError(3));
    }
  }

  /**
   * Smack renames its entry before the server's roster push arrives, so that push reports no
   * change; the roster source is told here instead.
   */
  @Override
  public final void editContact(XmppContact contact) throws XmppException {
    RosterEntry entry = getEntry(contact);
    entry.setName(contact.getName());
    XmppRosterSource source;
    synchronized (this) {
      source = rosterSource;
    }
    if (source != null) {
      source.updateItems(Collections.singletonList(new RosterEntryItem(entry)));
    }
  }

  @Override
  public final void deleteContact(XmppContact contact) throws XmppException {
    try {
      getConnection().getRoster().removeEntry(getEntry(contact));
    } catch (XMPPException e) {
      Log2.logDebug(String.format("XMPP session - delete contact error: %s", e));
      throw new XmppException(new XmppError(3));
    }
  }

  private RosterEntry getEntry(XmppContact contact) throws XmppException {
    RosterEntry entry = getConnection().getRoster().getEntry(contact.getUri().getJid());
    if (entry == null) {
      throw new XmppException(new XmppError(3));
    }
    return entry;
  }

  @Override
  public final void sendMessage(XmppMessage message) throws XmppException {
    Message packet = new Message(XmppUri.parse(message.getTo()).getJid(), Message.Type.chat);
    packet.setBody(message.getBody());
    getConnection().sendPacket(packet);
  }

  @Override
  public final void requestSubscription(String jid) throws XmppException {
    sendPresence(Presence.Type.subscribe, jid);
  }

  @Override
  public final void acceptSubscription(String jid) throws XmppException {
    sendPresence(Presence.Type.subscribed, jid);
  }

  private void sendPresence(Presence.Type type, String jid) throws XmppException {
    Presence presence = new Presence(type);
    presence.setTo(jid);
    getConnection().sendPacket(presence);
  }
}
