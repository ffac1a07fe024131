/*
 * Connection-lifecycle callbacks for one XmppAccountHandler, sending each outcome to the listener
 * held by the handler's store. Close and cancel both report onDisconnected. On connect, the
 * callback first re-sends the account's stored presence. It then queues a SyncCommand carrying the
 * handler's registrationListener, so the roster that comes back can be wired to the contact
 * forwarder.
 */
package com.valdadex.sip.service.xmpp.core;

import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.command.SyncCommand;
import com.valdadex.sip.service.xmpp.connection.ConnectionCallback;
import com.jalvatra.util.Log2;

final class AccountCallbacks implements ConnectionCallback {

  final XmppAccountHandler owner;

  private AccountCallbacks(XmppAccountHandler handler) {
    owner = handler;
  }

  AccountCallbacks(XmppAccountHandler handler, byte b) {
    this(handler);
  }

  @Override
  public final void onClosed() {
    owner.store.getListener().onDisconnected(owner.account);
  }

  @Override
  public final void onConnected() {
    owner.store.getListener().onConnected(owner.account);
    synchronized (owner.lock) {
      // Queues a SetPresenceCommand with the account's stored status and text, so the server sees
      // the saved presence right after connecting.
      owner.reloginAccount();
    }
    Log2.check();
    try {
      synchronized (owner.lock) {
        owner.checkConnected();
        try {
          // The registrationListener passed here is what swaps the handler's currentRoster and
          // moves contactListener onto it.
          owner.commandQueue.enqueue(new SyncCommand(owner.account, owner.registrationListener));
        } catch (Exception e) {
          Log2.probe();
        }
      }
    } catch (Exception e2) {
      // Catches the XmppException from checkConnected, thrown when the session or command queue is
      // missing, and only logs it.
      Log2.probe();
    }
  }

  @Override
  public final void onCancelled() {
    owner.store.getListener().onDisconnected(owner.account);
  }

  @Override
  public final void onFailure(XmppError error) {
    owner.store.getListener().onConnectionFailed(owner.account, error);
  }
}
