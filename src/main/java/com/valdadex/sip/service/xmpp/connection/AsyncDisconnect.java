package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.XmppException;
import com.jalvatra.util.Log2;

/**
 * Disconnect request thread
 */
final class AsyncDisconnect implements Runnable {

	/**
	 * The session to disconnect
	 */
    private XmppSession session;
	
    /**
     * Constructor
     * @param session
     * the session to disconnect
     */
	public AsyncDisconnect(XmppSession session) {
		// The session may be null, in which case run does nothing.
		this.session = session;
	}
	
	@Override
	public final void run() {
        try {
        	if (session != null) {
        		// Only XmppException is caught. Any other exception ends this thread uncaught.
        		session.dropConnection();
        	}
		} catch (XmppException e) {
			e.getMessage();
			Log2.check();
		}		
	}
}
