package com.valdadex.sip.service.xmpp.roster;

/**
 * Receives the result of a presence lookup for one jid.
 */
public interface RosterCallback {

  void onContactPresence(String jid, RosterResult result);
}
