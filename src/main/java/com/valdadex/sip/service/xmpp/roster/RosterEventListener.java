/*
 * Bridges Smack roster events into an XmppRosterSource. Added and updated jids are looked up in
 * the owner's Roster, wrapped as RosterEntryItem and passed to the owner's addItems or
 * updateItems, while deleted jids are passed straight to removeItems. For presence changes, it
 * maps both the incoming packet and the roster's aggregated presence for the sender. When the two
 * mapped values differ, it pushes the roster's value.
 */
package com.valdadex.sip.service.xmpp.roster;

import java.util.ArrayList;
import java.util.Collection;

import com.valdadex.sip.service.xmpp.XmppPresence;
import com.jalvatra.util.Log2;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

final class RosterEventListener implements RosterListener {

  final XmppRosterSource owner;

  private RosterEventListener(XmppRosterSource source) {
    owner = source;
  }

  RosterEventListener(XmppRosterSource source, byte b) {
    this(source);
  }

  @Override
  public final void entriesAdded(Collection entries) {
    String.format("XMPP asmack roster - entries added: %d", Integer.valueOf(entries.size()));
    Log2.verify();
    Collection tmp = new ArrayList(entries.size());
    // Smack reports these entries as jid strings, and the full entry is fetched from the roster
    // for each one.
    for (String entry : (Collection<String>) entries) {
      RosterEntry rosterEntry = owner.roster.getEntry(entry);
      tmp.add(new RosterEntryItem(rosterEntry));
    }
    owner.addItems(tmp);
  }

  @Override
  public final void entriesDeleted(Collection entries) {
    String.format("XMPP asmack roster - entries deleted: %d", Integer.valueOf(entries.size()));
    Log2.verify();
    owner.removeItems(entries);
  }

  @Override
  public final void entriesUpdated(Collection entries) {
    String.format("XMPP asmack roster - entries updated: %d", Integer.valueOf(entries.size()));
    Log2.verify();
    Collection tmp = new ArrayList(entries.size());
    for (String entry : (Collection<String>) entries) {
      RosterEntry rosterEntry = owner.roster.getEntry(entry);
      tmp.add(new RosterEntryItem(rosterEntry));
    }
    owner.updateItems(tmp);
  }

  @Override
  public final void presenceChanged(Presence presence) {
    String jid = presence.getFrom();
    String.format("XMPP asmack roster - presence changed jid: %s presence: %s(%s) status: %s", jid, presence.getType(), presence.getMode(), presence.getStatus());
    Log2.verify();
    // The roster's presence for the jid merges all of the contact's resources, so it can differ
    // from the single packet just received.
    Presence rosterPresence = owner.roster.getPresence(jid);
    XmppPresence received = RosterStatusMapper.toPresence(presence);
    XmppPresence current = RosterStatusMapper.toPresence(rosterPresence);
    if (received != current) {
      // Sends the roster's merged presence, not the packet's, so the owner stores the roster's
      // overall view of the contact.
      owner.updatePresence(current);
    }
  }
}
