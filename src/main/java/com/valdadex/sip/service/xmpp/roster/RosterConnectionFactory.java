package com.valdadex.sip.service.xmpp.roster;

import org.jivesoftware.smack.Roster;

/**
 * Smack settings shared by every connection.
 */
public final class RosterConnectionFactory {

  private RosterConnectionFactory() {
  }

  /**
   * Subscription requests are answered by the app, so Smack must not accept them itself.
   */
  public static void configure() {
    Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
  }
}
