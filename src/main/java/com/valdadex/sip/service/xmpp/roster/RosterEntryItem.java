/*
 * Adapts a Smack RosterEntry to ContactEntry. The name and jid are read from the wrapped entry on
 * each call, and the jid is Smack's user value.
 */
package com.valdadex.sip.service.xmpp.roster;

import com.valdadex.sip.service.xmpp.ContactEntry;

import org.jivesoftware.smack.RosterEntry;

public final class RosterEntryItem extends ContactEntry {

  private RosterEntry _entry;

  public RosterEntryItem(RosterEntry entry) {
    _entry = entry;
  }

  @Override
  public final String getName() {
    return _entry.getName();
  }

  @Override
  public final String getJid() {
    return _entry.getUser();
  }
}
