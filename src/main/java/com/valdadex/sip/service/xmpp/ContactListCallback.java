package com.valdadex.sip.service.xmpp;

import java.util.Collection;

/**
 * Changes of a ContactRoster: entries are ContactEntry objects, deleted ones are jids.
 */
public interface ContactListCallback {

	void onContactsAdded(ContactRoster roster, Collection contactEntries);

	void onContactsDeleted(Collection users);

	void onContactsUpdated(ContactRoster roster, Collection contactEntries);

	void onPresenceChanged(XmppPresence presence);
}
