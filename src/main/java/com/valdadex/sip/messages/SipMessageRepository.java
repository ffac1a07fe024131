package com.valdadex.sip.messages;

/** 
 * DB storage for outgoing and incoming SIP messages.
 */
public final class SipMessageRepository extends MessageRepository {
    
    /** {@inheritDoc} */
    @Override
    protected final String getTableName() {
        return "messages";
    }
    
    /** {@inheritDoc} */
    @Override
    protected final int getMessageType() {
        return 0;
    }
    
    /** {@inheritDoc} */
    @Override
    protected final String getProtocol() {
        return "sip";
    }
}
