package com.valdadex.sip.messages;

/** 
 * DB storage for outgoing and incoming Xmpp messages.
 */
public final class XmppMessageRepository extends MessageRepository {
    
    /** {@inheritDoc} */
    @Override
    protected final String getTableName() {
        return "xmpp_messages";
    }
    
    /** {@inheritDoc} */
    @Override
    protected final int getMessageType() {
        // Must stay 1, the XMPP type used by the sender and the thread list.
        return 1;
    }
    
    /** {@inheritDoc} */
    @Override
    protected final String getProtocol() {
        // Used as the scheme that lookups strip and add, e.g. "xmpp:".
        return "xmpp";
    }
}
