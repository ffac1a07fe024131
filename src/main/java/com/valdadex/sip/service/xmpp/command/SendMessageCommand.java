/*
 * Queued command that sends a message through the session and then reports it to the dispatcher as
 * sent. The report is skipped if sending throws.
 */
package com.valdadex.sip.service.xmpp.command;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.XmppMessage;
import com.valdadex.sip.service.xmpp.connection.XmppSession;
import com.valdadex.sip.service.xmpp.core.XmppEventDispatcher;
import com.jalvatra.util.Log2;

/**
 * Command that sends a text message.
 * 
 */
public final class SendMessageCommand extends XmppCommand {

    private XmppMessage message;
    
    public SendMessageCommand(final XmppAccount account, final XmppMessage message) {
        // The byte argument selects the base constructor that sets priority 0, so the comparator
        // puts this ahead of every waiting priority-1 command.
        super(account, (byte)0);
        this.message = message;
    }

    @Override
    public final void execute(final XmppSession session, final XmppEventDispatcher eventDispatcher) throws XmppException {
        String.format("XMPP connection - sending message: %s", message);
        Log2.check();
        session.sendMessage(message);
        eventDispatcher.onMessageSent(getAccount(), message);
    }
}
