/*
 * Queued command that adds a contact. The session adds it first, and listeners hear of it only if
 * session.addContact returned without throwing.
 */
package com.valdadex.sip.service.xmpp.command;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.connection.XmppSession;
import com.valdadex.sip.service.xmpp.core.XmppEventDispatcher;
import com.jalvatra.util.Log2;

/**
 * Add contact
 * 
 */
public final class AddContactCommand extends XmppCommand {

    private XmppContact contact;
    
    /**
     * The one-argument base constructor gives priority 1, so this command waits behind any queued
     * priority-0 command.
     */
    public AddContactCommand(final XmppAccount account, final XmppContact contact) {
        super(account);
        this.contact = contact;
    }

    /**
     * An XmppException from the session leaves execute before the dispatcher call; the worker
     * catches and logs it.
     */
    @Override
    public final void execute(final XmppSession session, final XmppEventDispatcher dispatcher) throws XmppException {
        String.format("XMPP connection - adding contact %s", contact);
        Log2.check();
        
        // Add the contact in the protocol
        session.addContact(contact);
        
        // Notify the listeners
        dispatcher.onContactAdded(getAccount(), contact);
    }
    
}
