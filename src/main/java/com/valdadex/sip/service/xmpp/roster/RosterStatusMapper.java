package com.valdadex.sip.service.xmpp.roster;

import com.valdadex.sip.service.xmpp.XmppPresence;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Maps Smack presences to the app's presence codes, the ones the settings offer: 2 available,
 * 4 away, 5 do not disturb, 7 unavailable. Free to chat counts as available, extended away as
 * away.
 */
final class RosterStatusMapper {

  private RosterStatusMapper() {
  }

  static int mapStatus(Presence presence) {
    if (presence.getType() != Presence.Type.available) {
      return 7;
    }
    Presence.Mode mode = presence.getMode();
    if (mode == Presence.Mode.away || mode == Presence.Mode.xa) {
      return 4;
    } else if (mode == Presence.Mode.dnd) {
      return 5;
    }
    return 2;
  }

  static Presence.Mode toMode(int status) {
    switch (status) {
      case 4:
        return Presence.Mode.away;
      case 5:
        return Presence.Mode.dnd;
      default:
        return Presence.Mode.available;
    }
  }

  /**
   * Empty while unavailable; otherwise the status text, or the mode when there is no text.
   */
  static String getStatus(Presence presence) {
    if (!presence.isAvailable()) {
      return "";
    }
    if (presence.getStatus() != null && presence.getStatus().length() > 0) {
      return presence.getStatus();
    }
    return presence.getMode() != null ? presence.getMode().toString() : Presence.Mode.available.toString();
  }

  static XmppPresence toPresence(Presence presence) {
    return new XmppPresence(StringUtils.parseBareAddress(presence.getFrom()), mapStatus(presence), getStatus(presence));
  }
}
