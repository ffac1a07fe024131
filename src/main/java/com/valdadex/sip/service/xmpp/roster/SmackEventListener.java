/*
 * Receives Smack packets and connection events for one connection and forwards them to the owning
 * XmppRosterConnection's listeners. The owner registers one instance per login for message and
 * presence packets. Chat messages with a body become XmppMessages. Subscribe presences become
 * subscription requests, and other presences are checked for an avatar hash. An error close is
 * passed to the owner, which ignores it unless this connection is still current.
 */
package com.valdadex.sip.service.xmpp.roster;

import com.valdadex.sip.service.xmpp.AvatarInfo;
import com.valdadex.sip.service.xmpp.XmppMessage;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Passes the messages, subscription requests, avatar notes and the loss of one Smack connection
 * to the session's listeners. Senders are given as bare JIDs.
 */
final class SmackEventListener implements PacketListener, ConnectionListener {

  /**
   * Package-visible so the owner's listeners can be reached directly.
   */
  final XmppRosterConnection owner;
  /**
   * The connection this listener belongs to, so the owner can tell a stale loss from a live one.
   */
  final XMPPConnection connection;

  SmackEventListener(XmppRosterConnection session, XMPPConnection conn) {
    owner = session;
    connection = conn;
  }

  @Override
  public final void processPacket(Packet packet) {
    // The resource is stripped, for example "a@host/phone" becomes "a@host".
    String from = StringUtils.parseBareAddress(packet.getFrom());
    if (packet instanceof Message) {
      Message message = (Message) packet;
      // Error messages and bodiless messages, such as messages that carry only extensions, are
      // dropped.
      if (message.getType() != Message.Type.error && message.getBody() != null) {
        owner.listeners.onMessage(owner, new XmppMessage(from, message.getTo(), message.getBody()));
      }
    } else if (packet instanceof Presence) {
      Presence presence = (Presence) packet;
      // Only subscribe requests are forwarded here, because RosterConnectionFactory sets the
      // manual mode and the app answers them.
      if (presence.getType() == Presence.Type.subscribe) {
        owner.listeners.onSubscriptionRequest(owner, from);
      } else {
        // vCard-based avatars (XEP-0153) announce the hash of the contact's photo.
        PacketExtension update = presence.getExtension("x", "vcard-temp:x:update");
        // Smack returns a DefaultPacketExtension for an extension it has no parser for, so its
        // photo value can be read.
        if (update instanceof DefaultPacketExtension) {
          String hash = ((DefaultPacketExtension) update).getValue("photo");
          // An empty hash is not forwarded.
          if (hash != null && hash.length() > 0) {
            owner.listeners.onAvatarInfo(owner, new AvatarInfo(from, hash));
          }
        }
      }
    }
  }

  @Override
  public final void connectionClosedOnError(Exception e) {
    // The owner clears its state and reports error 2 only if this is still its current connection.
    owner.onConnectionLost(connection);
  }

  /**
   * A normal close comes from the owner's own disconnect, and the owner has already cleared its
   * state.
   */
  @Override
  public final void connectionClosed() {
  }

  /**
   * Smack reconnection is turned off at login, so these callbacks report nothing.
   */
  @Override
  public final void reconnectingIn(int seconds) {
  }

  @Override
  public final void reconnectionSuccessful() {
  }

  @Override
  public final void reconnectionFailed(Exception e) {
  }
}
