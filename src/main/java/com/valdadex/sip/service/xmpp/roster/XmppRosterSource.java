/*
 * Presents a Smack Roster as a ContactRoster. The constructor registers a RosterEventListener,
 * which writes roster additions, deletions, updates and presence changes back into this object.
 * getContactPresence maps the roster's current presence for a jid to an XmppPresence.
 */
package com.valdadex.sip.service.xmpp.roster;

import com.valdadex.sip.service.xmpp.ContactEntry;
import com.valdadex.sip.service.xmpp.ContactRoster;
import com.valdadex.sip.service.xmpp.XmppPresence;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

public final class XmppRosterSource extends ContactRoster {

  private final RosterListener rosterListener = new RosterEventListener(this, (byte) 0);
  /**
   * Package-private so RosterEventListener can look up entries and presences in it.
   */
  Roster roster;

  public XmppRosterSource(Roster roster) {
    this.roster = roster;
    roster.addRosterListener(rosterListener);
  }

  @Override
  protected final void setItem(ContactEntry item) {
    super.setItem(item);
  }

  @Override
  public final XmppPresence getContactPresence(String jid) {
    Presence presence = roster.getPresence(jid);
    int presenceCode = -1;
    String status = "";
    // With no presence from the roster, it returns code -1 and empty text, the same default
    // ContactRepository uses for unknown jids.
    if (presence != null) {
      presenceCode = RosterStatusMapper.mapStatus(presence);
      status = RosterStatusMapper.getStatus(presence);
    }
    return new XmppPresence(jid, presenceCode, status);
  }
}
