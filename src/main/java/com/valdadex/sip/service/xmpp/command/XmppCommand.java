package com.valdadex.sip.service.xmpp.command;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.connection.XmppSession;
import com.valdadex.sip.service.xmpp.core.XmppEventDispatcher;

/**
 * XMPP command.
 * 
 * 
 */
public abstract class XmppCommand {

    /**
     * Priority, lower values are executed first
     */
    private int priority;
    
    /**
     * Account
     */
    private XmppAccount account;
    
    /**
     * Constructor, creates a command with priority 1
     */
    public XmppCommand(final XmppAccount account) {
        // Default priority for commands that do not need to jump the queue.
        priority = 1;
        this.account = account;
    }

    /**
     * Constructor, creates a command with priority 0
     */
    public XmppCommand(final XmppAccount account, final byte marker) {
        // The byte argument's value is never read. Choosing this overload is what gives priority
        // 0, so the command is polled ahead of priority-1 commands.
        priority = 0;
        this.account = account;
    }    
    
    /**
     * Priority accessor
     */
    public final int getPriority() {
        // CommandComparator orders by this value. With the two constructors it is always 0 or 1.
        return priority;
    }

    /**
     * Account accessor
     */
    public final XmppAccount getAccount() {
        return account;
    }
    
    /**
     * Command execution
     */
    public abstract void execute(XmppSession session, XmppEventDispatcher eventDispatcher) throws XmppException;
}
