/*
 * Queued command that passes an edited contact to the session. Unlike adding and deleting, it
 * makes no dispatcher call.
 */
package com.valdadex.sip.service.xmpp.command;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.connection.XmppSession;
import com.valdadex.sip.service.xmpp.core.XmppEventDispatcher;
import com.jalvatra.util.Log2;

/**
 * Edit contact command class.
 */
public final class EditContactCommand extends XmppCommand {

    private XmppContact contact;
    
    /**
     * Priority 1 from the one-argument base constructor.
     */
    public EditContactCommand(final XmppAccount account, final XmppContact contact) {
        super(account);
        this.contact = contact;
    }

    @Override
    public final void execute(final XmppSession session, final XmppEventDispatcher dispatcher) throws XmppException {
        String.format("XMPP connection - editing contact %s", contact);
        Log2.check();
        // Any XmppException from the session propagates out of execute, and the worker logs it.
        session.editContact(contact);
    }
    
}
