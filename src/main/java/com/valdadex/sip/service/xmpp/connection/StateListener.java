/*
 * Connects a session's events to its ConnectionStateHandler. A successful connect cancels any
 * pending reconnect thread. An error first tells the client the session was cancelled, then hands
 * the error on for retry or failure.
 */
package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.XmppError;
import com.jalvatra.util.Log2;

/**
 * XMPP session listener.
 *
 */
final class StateListener extends ListenerAdapter {

	/**
	 * The reference to the owner handler
	 */
	final ConnectionStateHandler handler;
	
	StateListener(ConnectionStateHandler handler) {
		super();
		this.handler = handler;
	}
	
	@Override
	public final void onConnect(XmppSession session) {
    	handler.errorHandler.handleClose(session);
	}

	@Override
	public final void onError(XmppSession session, XmppError error) {
		
    	ConnectionCallback callback = null;
    	
    	synchronized (handler) {
			// Events from any session other than the handler's current one do not reach the
			// callback.
			if (session == handler.session) {
		    	callback = handler.callback;
			}
    	}
    	
    	if (session != null && callback != null) {
        	try {
        		callback.onCancelled();
        	} catch (Exception e) {
        		Log2.inspect();
        	}
    	}
    	
    	handler.errorHandler.handleError(session, error);		
	}
}
