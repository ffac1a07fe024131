package com.valdadex.sip.service.xmpp.command;

import com.valdadex.sip.service.xmpp.ContactRoster;
import com.valdadex.sip.service.xmpp.RegistrationCallback;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.connection.XmppSession;
import com.valdadex.sip.service.xmpp.core.XmppEventDispatcher;
import com.jalvatra.util.Log2;

/**
 * Synchronization of all contacts.
 * 
 */
public final class SyncCommand extends XmppCommand {

    private RegistrationCallback target;
    
    /**
     * Takes the default priority of 1. The target must be non-null, because execute calls it
     * directly.
     */
    public SyncCommand(final XmppAccount account, final RegistrationCallback target) {
        super(account);
        this.target = target;
    }

    /**
     * The caller's target receives the roster before the dispatcher does. If the target throws,
     * onRosterRetrieved is skipped and the worker logs the exception.
     */
    @Override
    public final void execute(final XmppSession session, final XmppEventDispatcher dispatcher) throws XmppException {
        Log2.check();
        
        // Retrieve the roster
        ContactRoster roster = session.getRoster();
        
        // Notify the target and the listeners
        target.onRegistered(getAccount(), roster);
        dispatcher.onRosterRetrieved(getAccount(), roster);
    }
    
}
