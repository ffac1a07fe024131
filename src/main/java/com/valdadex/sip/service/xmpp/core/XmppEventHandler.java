/*
 * Receives XMPP account events and applies them to the XmppManager's contact list, registration
 * state and outgoing presence. Roster, contact, presence and message handlers work under
 * manager.lock and log their own failures rather than throwing. A retrieved roster replaces the
 * whole contact list and its index-aligned presences, then triggers the initial presence. Connect
 * and disconnect clear the registration error. A failure records the error, empties the contacts
 * and reconnects when the error is recoverable. Subscription requests are accepted automatically,
 * and the account's own presence is then resent.
 */
package com.valdadex.sip.service.xmpp.core;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.messages.ChatMessage;
import com.valdadex.sip.service.xmpp.AvatarInfo;
import com.valdadex.sip.service.xmpp.ContactEntry;
import com.valdadex.sip.service.xmpp.ContactRoster;
import com.valdadex.sip.service.xmpp.RegistrationCallback;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppContactList;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.XmppMessage;
import com.valdadex.sip.service.xmpp.XmppPresence;
import com.valdadex.sip.service.xmpp.XmppUri;
import com.valdadex.sip.service.xmpp.connection.ConnectionStateHandler;
import com.valdadex.sip.util.NotificationHelper;
import com.jalvatra.util.Log2;

import java.util.Calendar;
import java.util.Vector;

final class XmppEventHandler extends RegistrationCallback {
	/**
	 * Manager whose lock, contacts and currentState every handler uses; set once at construction.
	 */
	final XmppManager manager;

    private XmppEventHandler(XmppManager manager)
    {
        super();
        this.manager = manager;
    }

    /**
     * Package-visible constructor that delegates to the private one; the byte argument is ignored.
     */
    XmppEventHandler(XmppManager manager, byte unused)
    {
        this(manager);
    }
	
    @Override
    public final void onRosterRetrieved(XmppAccount account, ContactRoster roster)
    {
    	String.format("XMPP manager - roster retrieved, size: %d", roster.size());
    	Log2.check();
    	
        synchronized (manager.lock) {
            try {
                XmppContactList contacts = new XmppContactList(roster.size());
                // One entry per roster entry, at the same index as in contacts; an entry can be
                // null when the roster has no presence for that JID.
                Vector presences = new Vector(roster.size());
                for (int i = 0; i < roster.size(); i++) {
                    ContactEntry rosterEntry = roster.getEntry(i);
                    String userId = rosterEntry.getJid();

                    XmppPresence presence = roster.getContactPresence(userId);
                    XmppUri uri = XmppUri.parse(userId);
                    String presenceStatus = "";  // default value is empty string
                    
                    if (presence != null) {
                        presenceStatus = presence.getStatus();
                    }

                    contacts.add(new XmppContact(-1, uri, rosterEntry.getName(), presenceStatus));
                    presences.add(roster.getContactPresence(rosterEntry.getJid()));
                }
                
                // Presences are installed first, then the list is swapped as a whole; if building
                // fails, neither the presences nor the list are changed.
                manager.contacts.setPresences(presences);
                manager.contacts.replaceContactList(contacts);
            }
            catch (Exception e) {
            	Log2.inspect();
            }
            
            // This runs outside the first try, so the initial presence is still sent when building
            // the list failed; it still holds the lock.
            try {
            	manager.currentState.sendInitialPresence();
            } catch (XmppException e) {
            	Log2.inspect();
            }
        }
    }

    @Override
    public final void onContactAdded(XmppAccount account, XmppContact contact)
    {
    	String.format("XMPP manager - contact added: %s", contact);
    	Log2.check();
    	
        synchronized (manager.lock) {
            try {
                manager.contacts.addContact(contact);
                // The notification is sent only if addContact did not throw.
                VippieApplication.sendContactAddedNotification(new Object[]{
                		contact.getUri().toDisplayString()
                });
            }
            catch (Exception e) {
            	Log2.probe();
            }
        }
    }

    @Override
    public final void onContactUpdated(XmppAccount account, XmppContact contact)
    {
    	String.format("XMPP manager - contact updated: %s", contact);
    	Log2.check();
    	
        synchronized (manager.lock) {
            try {
	           manager.contacts.updateContact(contact, true);
	        }
	        catch (Exception e) {
	        	Log2.probe();
	        }
        }
    }

    @Override
    public final void onContactDeleted(XmppAccount account, String jid)
    {
    	String.format("XMPP manager - contact deleted: %s", jid);
    	Log2.check();
    	
        synchronized (manager.lock) {
            try {
            	manager.contacts.deleteContact(jid);
            }
            catch (Exception e) {
            	Log2.probe();
            }
        }
    }

    @Override
    public final void onPresenceChanged(XmppAccount account, XmppPresence presenceIcon)
    {
    	String.format("XMPP manager - presence changed: %s", presenceIcon);
    	Log2.check();
    	
        synchronized (manager.lock) {
            try {
            	 XmppContact contact = manager.contacts.getContact(presenceIcon.getJid());
 	            // A presence for a JID that is not in the list is only logged and is not stored.
 	            if (contact != null) {
 	                // The contact is rebuilt with the new status text, while the full presence
 	                // object is stored separately before the update.
 	                XmppContact contactUpdate = XmppContact.withStatus(contact, presenceIcon.getStatus());
 	                manager.contacts.setPresence(presenceIcon.getJid(), presenceIcon);
 	                manager.contacts.updateContact(contactUpdate, false);
 	            } else {
 	            	Log2.logDebug("XMPP manager - Can't update presence, contact not found");
 	            }
 	        }
 	        catch (Exception e) {
 	        	Log2.probe();
 	        }
        }
    }

    @Override
    public final void onMessageReceived(XmppAccount account, XmppMessage message)
    {
    	String.format("XMPP manager - message received: %s", message);
    	Log2.check();
    	
        synchronized (manager.lock) {
            // The stored message is stamped with the local time of receipt, not a time taken from
            // the message.
            VippieApplication.getMessagesManager().addMessage(ChatMessage.createIncoming(1, message.getFrom(), message.getBody(), Calendar.getInstance().getTime()), false);
            NotificationHelper.showMessageNotification(1, VippieApplication.getAppContext(), message.getFrom(), message.getBody());
        }
    }

    @Override
    public final void onConnected(XmppAccount account)
    {
        // A null state clears any earlier error; unlike the contact handlers, these connection
        // handlers take no lock.
        manager.setRegistrationState(null);
        VippieApplication.updateRegisterNotification();
    }

    @Override
    public final void onDisconnected(XmppAccount account)
    {
        manager.setRegistrationState(null);
        VippieApplication.updateRegisterNotification();
    }

    @Override
    public final void onConnectionFailed(XmppAccount account, XmppError xmppError)
    {
        // The error is recorded, the contacts are cleared under the lock and the notification is
        // refreshed, all before any reconnect; a recoverable error calls manager.connect() from
        // inside this callback.
        manager.setRegistrationState(xmppError);
        synchronized (manager.lock) {
            manager.contacts.clear();
        }
        VippieApplication.updateRegisterNotification();
        if (ConnectionStateHandler.isRecoverable(xmppError))
        {
            manager.connect();
        }
    }

    @Override
    public final void onSubscriptionRequest(XmppAccount account, String from)
    {
    	String.format("XMPP manager - on subscription request: %s", from);
    	Log2.check();
    	
    	// Each step catches its own exception, so presence is resent even if accepting the
    	// subscription fails.
    	try {
    		manager.currentState.acceptSubscription(from);
    	} catch (XmppException e) {
    		Log2.inspect();
    	}
    	
        try {		
			manager.currentState.sendPresence(account.getStatus(), account.getStatusText());
		} catch (XmppException e) {
			Log2.inspect();
		}
    }

    @Override
    public final void onAvatarInfo(XmppAccount account, AvatarInfo info)
    {
    	String.format("XMPP manager - onAvatarInfo: %s", info);
    	Log2.check();
    }
}
