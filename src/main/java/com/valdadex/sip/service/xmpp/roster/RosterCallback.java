/*
 * Callback that reports one contact's presence, keyed by jid.
 */
package com.valdadex.sip.service.xmpp.roster;

import com.valdadex.sip.service.xmpp.XmppPresence;

public interface RosterCallback {

  void onContactPresence(String jid, XmppPresence result);
}
