/*
 * Queued command that removes a contact. The session deletes it, then listeners are given only the
 * JID taken from contact.getUri().getJid(), not the contact itself.
 */
package com.valdadex.sip.service.xmpp.command;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.connection.XmppSession;
import com.valdadex.sip.service.xmpp.core.XmppEventDispatcher;
import com.jalvatra.util.Log2;

/**
 * Delete contact command class.
 * 
 */
public final class DeleteContactCommand extends XmppCommand {

    private XmppContact contact;
    
    /**
     * Priority 1 from the one-argument base constructor, so queued priority-0 sends and presence
     * changes run first.
     */
    public DeleteContactCommand(final XmppAccount account, final XmppContact contact) {
        super(account);
        this.contact = contact;
    }

    /**
     * If session.deleteContact throws, execute exits before the dispatcher call and listeners are
     * not notified.
     */
    @Override
    public final void execute(final XmppSession session, final XmppEventDispatcher dispatcher) throws XmppException {
        String.format("XMPP connection - deleting contact %s", contact);
        Log2.check();
        
        // Delete the contact in the protocol
        session.deleteContact(contact);
        
        // Notify the listeners
        dispatcher.onContactDeleted(getAccount(), contact.getUri().getJid());
    }
    
}
