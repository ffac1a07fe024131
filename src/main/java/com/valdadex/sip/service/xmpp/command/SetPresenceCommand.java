/*
 * Queued command that sets the presence mode and status text on the session, then reports the
 * change to the dispatcher. The dispatcher is told only if the session call did not throw.
 */
package com.valdadex.sip.service.xmpp.command;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.connection.XmppSession;
import com.valdadex.sip.service.xmpp.core.XmppEventDispatcher;
import com.jalvatra.util.Log2;

/**
 * Command that sets the presence.
 * 
 */
public final class SetPresenceCommand extends XmppCommand {

    private int presence;
    
    private String status;

    /**
     * Constructor
     */    
    public SetPresenceCommand(final XmppAccount account, final int presence, final String status) {
        // Priority 0, so presence changes run before queued priority-1 contact commands.
        super(account, (byte)0);
        this.presence = presence;
        this.status = status;
    }

    @Override
    public final String toString() {
        // The worker's error logs format the command with %s, so this text is what they show.
        return String.format("Presence: %d Status: %s", presence, status);
    }
    
    @Override
    public final void execute(final XmppSession session, final XmppEventDispatcher dispatcher) throws XmppException {
        String.format("XMPP connection - sending presence: %d status: %s", presence, status);
        Log2.check();
        session.setPresence(presence, status);
        dispatcher.onPresenceChanged(getAccount(), presence, status);
    }
}
