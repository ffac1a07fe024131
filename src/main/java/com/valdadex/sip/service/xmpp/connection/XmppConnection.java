package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.XmppAccount;

/**
 * Connection interface.
 * 
 */
public interface XmppConnection {

    /**
     * Opens a new XMPP connection asynchronously
     */
    void connect(XmppAccount account, XmppSession session, ConnectionCallback callback);

    /**
	 * Disconnects asynchronously
	 */
	void disconnectAsync();
    
    /**
     * Connected status.
     * @return
     * True if a connection thread is active
     */
    boolean isConnected();
    
    /**
     * Disconnects from XMPP
     */
    void disconnect();
}
