/*
 * Roster callback for one XmppAccountHandler that fans batch roster changes out to the store's
 * listener, one call per entry. Added and updated entries are converted to XmppContact by reading
 * each entry's jid and name and asking the roster for that jid's current presence status. Deleted
 * entries arrive as bare user strings and are passed through unchanged. Presence changes are
 * forwarded as they arrive.
 */
package com.valdadex.sip.service.xmpp.core;

import com.valdadex.sip.service.xmpp.ContactEntry;
import com.valdadex.sip.service.xmpp.ContactListCallback;
import com.valdadex.sip.service.xmpp.ContactRoster;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppPresence;
import com.valdadex.sip.service.xmpp.XmppUri;

import java.util.Collection;
import java.util.Iterator;

final class ContactListForwarder implements ContactListCallback {

  final XmppAccountHandler owner;

  private ContactListForwarder(XmppAccountHandler handler) {
    owner = handler;
  }

  ContactListForwarder(XmppAccountHandler handler, byte b) {
    this(handler);
  }

  @Override
  public final void onContactsAdded(ContactRoster list, Collection contactEntries) {
    // A batch of three entries yields three separate onContactAdded calls, and an empty collection
    // yields none.
    Iterator it = contactEntries.iterator();
    while (it.hasNext()) {
      owner.store.getListener().onContactAdded(owner.getAccount(), toContact((ContactEntry) it.next(), list));
    }
  }

  @Override
  public final void onContactsDeleted(Collection users) {
    // The collection is cast element by element to String, so it must hold jids rather than
    // ContactEntry objects.
    Iterator it = users.iterator();
    while (it.hasNext()) {
      owner.store.getListener().onContactDeleted(owner.getAccount(), (String) it.next());
    }
  }

  @Override
  public final void onContactsUpdated(ContactRoster list, Collection contactEntries) {
    Iterator it = contactEntries.iterator();
    while (it.hasNext()) {
      owner.store.getListener().onContactUpdated(owner.getAccount(), toContact((ContactEntry) it.next(), list));
    }
  }

  @Override
  public final void onPresenceChanged(XmppPresence status) {
    owner.store.getListener().onPresenceChanged(owner.getAccount(), status);
  }

  /**
   * Builds a contact with id -1L, and the id is not assigned here. The roster, passed in as owner,
   * supplies the presence status looked up by the same jid.
   */
  private static XmppContact toContact(ContactEntry user, ContactRoster owner) {
    String jid = user.getJid();
    return new XmppContact(-1L, XmppUri.parse(jid), user.getName(), owner.getContactPresence(jid).getStatus());
  }
}
