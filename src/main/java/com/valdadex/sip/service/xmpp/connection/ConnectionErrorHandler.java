package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.XmppError;
import com.jalvatra.util.Log2;

/**
 * Error handler helper class.
 *
 */
final class ConnectionErrorHandler {
	
	/**
	 * The reference to the owner handler
	 */
	final ConnectionStateHandler handler;
	
	ConnectionErrorHandler(ConnectionStateHandler handler) {
		this.handler = handler;
	}
	
    /**
     * Handles an error
     * @param error
     * the error
     */
    public final void handleError(XmppSession session, XmppError error) {
    	
    	ConnectionCallback callback = null;
    	
    	// Errors from a session that is no longer current are ignored entirely.
    	synchronized (handler) {
    		
    		// Only proceed for current active session
    		if (session == handler.session) { 
    	    	// Clears the thread reference first. Otherwise startReconnect would find a thread
    	    	// and skip the reconnect.
    	    	handler.cancelReconnect();
    			try {    		
    				// Re-entering the same monitor is allowed, because Java locks are reentrant.
    				synchronized (handler) {

    					// Report if the error is not recoverable
    					if (!ConnectionStateHandler.isRecoverable(error)) {
    						// A non-recoverable code is turned into an exception so that it shares
    						// the failure path below.
    						throw new Exception(String.format("Reconnection impossible for error: %s", error));
    					}

    					// Recover from error using exponential back off strategy
			    		handler.startReconnect(handler.backoff.nextDelay());
    				}
		    	} catch (Exception e) {
		    		Log2.logDebug(e.getMessage());
		    		
		    		// Let the client know that the connection is not recoverable
	    			handleClose(session);
	    	    	// onFailure is called after the lock is released, so a callback that
	    	    	// reconnects does not run inside this monitor.
	    	    	callback = handler.callback;
		    	}   			
    		}
    	}

    	if (callback != null) {
    		callback.onFailure(error);
    	}
    }
    
    /**
     * Cancels the connection thread if the session is the current one
     */
    public final void handleClose(XmppSession session) {
    	
    	synchronized (handler) {
    		
    		// Only proceed for current active session
    		if (session == handler.session) { 
		    	// A close event from a stale session must not cancel the thread that belongs to
		    	// the current one.
		    	handler.cancelReconnect();
    		}    		
    	}
    }
}
