/*
 * Session-level listener for one XmppAccountHandler. It turns incoming messages, subscription
 * requests and avatar data from the XmppSession into calls on the store's listener, tagging each
 * with the handler's account. Connect and error events are accepted but produce no call. The
 * session argument is not used, so every event is attributed to the single account this forwarder
 * was built for.
 */
package com.valdadex.sip.service.xmpp.core;

import com.valdadex.sip.service.xmpp.AvatarInfo;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppMessage;
import com.valdadex.sip.service.xmpp.connection.ConnectionListener;
import com.valdadex.sip.service.xmpp.connection.XmppSession;

final class ConnectionEventForwarder implements ConnectionListener {

  final XmppAccountHandler owner;

  private ConnectionEventForwarder(XmppAccountHandler handler) {
    owner = handler;
  }

  ConnectionEventForwarder(XmppAccountHandler handler, byte b) {
    this(handler);
  }

  @Override
  public final void onConnect(XmppSession xmppSession) {
  }

  @Override
  public final void onMessage(XmppSession xmppSession, XmppMessage message) {
    // The listener is read from the store on each event, so a listener set or cleared on the store
    // takes effect for the next message.
    owner.store.getListener().onMessageReceived(owner.account, message);
  }

  @Override
  public final void onError(XmppSession xmppSession, XmppError error) {
  }

  @Override
  public final void onSubscriptionRequest(XmppSession xmppSession, String jid) {
    owner.store.getListener().onSubscriptionRequest(owner.account, jid);
  }

  @Override
  public final void onAvatar(XmppSession xmppSession, AvatarInfo avatarInfo, byte[] bytes) {
    owner.store.getListener().onAvatarReceived(owner.account, avatarInfo, bytes);
  }

  @Override
  public final void onAvatarInfo(XmppSession xmppSession, AvatarInfo avatarInfo) {
    owner.store.getListener().onAvatarInfo(owner.account, avatarInfo);
  }
}
