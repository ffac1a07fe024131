/*
 * Queued command that asks the session to subscribe to a JID. It makes no dispatcher call.
 */
package com.valdadex.sip.service.xmpp.command;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.connection.XmppSession;
import com.valdadex.sip.service.xmpp.core.XmppEventDispatcher;
import com.jalvatra.util.Log2;

/**
 * Subscription request command class.
 * 
 */
public final class SubscriptionRequestCommand extends XmppCommand {

    private String jid;
    
    public SubscriptionRequestCommand(final XmppAccount account, final String jid) {
        // Priority 1, so it waits behind queued sends and presence changes.
        super(account);
        this.jid = jid;
    }

    @Override
    public final String toString() {
        // Gives the worker's error log the target JID.
        return String.format("Subscription request: %s", jid);
    }
    
    @Override
    public final void execute(final XmppSession session, final XmppEventDispatcher dispatcher) throws XmppException {
        String.format("XMPP connection - sending subsription request to: %s", jid);
        Log2.check();
        // The jid is passed on as given; nothing here checks its form.
        session.requestSubscription(jid);
    }
}
