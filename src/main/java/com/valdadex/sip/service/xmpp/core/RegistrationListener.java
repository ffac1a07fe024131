/*
 * Reacts to a completed registration by moving the handler's contact forwarder from the previous
 * roster to the new one. The swap runs under the handler's lock, so it cannot interleave with
 * disconnect, which detaches the forwarder from currentRoster under the same lock.
 */
package com.valdadex.sip.service.xmpp.core;

import com.valdadex.sip.service.xmpp.ContactRoster;
import com.valdadex.sip.service.xmpp.RegistrationCallback;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.jalvatra.util.Log2;

final class RegistrationListener extends RegistrationCallback {

  final XmppAccountHandler owner;

  private RegistrationListener(XmppAccountHandler handler) {
    owner = handler;
  }

  RegistrationListener(XmppAccountHandler handler, byte b) {
    this(handler);
  }

  @Override
  public final void onRegistered(XmppAccount account, ContactRoster roster) {
    Log2.check();
    synchronized (owner.lock) {
      // Detaching first stops the old roster from sending events to the forwarder once the new
      // roster is in place.
      if (owner.currentRoster != null) {
        owner.currentRoster.removeListener(owner.contactListener);
      }
      owner.currentRoster = roster;
      owner.currentRoster.addListener(owner.contactListener);
    }
  }
}
