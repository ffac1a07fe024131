package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppError;
import com.jalvatra.util.Log2;

/**
 * Opens the XMPP session on a background thread and reconnects with an
 * exponential backoff when a recoverable error occurs.
 *
 */
public final class ConnectionStateHandler implements XmppConnection {	
    
    /**
     * Session
     */
    XmppSession session;
 
    /**
    * Callback hook that notifies the client
    * whenever the connection is open/closed or thrown an error
    */
    ConnectionCallback callback;
    
    /**
     * Session listener
     */
    private final ConnectionListener listener;

    /**
     * Helper class that handles errors
     */
    final ConnectionErrorHandler errorHandler;
    

    /**
     * The connection thread handler
     */
    private Thread thread;

    /**
     * The XMPP account
     */
    private XmppAccount account;
	
	/**
	 * Backoff handler for reconnection retries
	 */
	Backoff backoff;
	
	/**
	 * Reports if a reconnection can be attempted for the given error code
	 */
	public static boolean isRecoverable(XmppError error) {
		// Only these codes lead to a reconnect. Any other code ends reconnection and reports
		// onFailure. ConnectionThread uses code 0 for unexpected exceptions, so those are retried.
		// A null error throws a NullPointerException.
		switch (error.getCode()) {
			case 0:
			case 2:
			case 3:
			case 9:
				return true;
				
			default:
				return false;
		}
	}
	
	/**
	 * The listener, error handler and backoff are bound to this handler for its whole lifetime and
	 * are reused across sessions.
	 */
	public ConnectionStateHandler() {
		listener = new StateListener(this);
		errorHandler = new ConnectionErrorHandler(this);
		backoff = new Backoff(this);
	}
	
	/**
	 * Connect async implementation
	 */
    @Override
    public final void connect(XmppAccount account, XmppSession session, ConnectionCallback callback) {
    	
		synchronized (this) {
			// Stops any running connection thread before the session and account references are
			// swapped.
			cancelReconnect();    
			
	        // Set the callback
	        this.account = account;
	        this.callback = callback;
	        
		    // Detach the listener of the old session
	        if (this.session != null) {
	        	// Detaches from the previous session so its connect and error events no longer
	        	// reach this handler.
	        	this.session.removeListener(listener);
	        }
    		session.addListener(listener);
    		this.session = session;

	        // Start the thread after the account was set 
	        startReconnect(0);
		}
    }

	/**
	 * Start reconnect.
	 */
    void startReconnect(long delay) {
    	
    	synchronized (this) {
	        
			// Open connection thread not active
	        if (thread == null) {      	
				// The backoff is not reset here. After a new connect, the attempt count continues
				// from earlier failures until a successful login resets it.
				String.format("XMPP connection state handler - reconnection try number: %d", backoff.getAttempts());
				Log2.ping();
	    	
				// Close the session in case it's open
				closeSession();
				
				// Start connection thread
				thread = new ConnectionThread(delay, session, account, new ConnectionErrorHandler(this));
	            // The thread captures the session and account as they are now. A later connect
	            // does not change what an already running thread uses.
	            thread.start();			
	        } else {
	        	// At most one connection thread exists, so a request made while one is pending is
	        	// ignored, together with its delay.
	        	Log2.logDebug("XMPP connection state handler - connection thread already started");
	        }
    	}    	
    }

    /**
     * Disconnects asynchronously
     */
    @Override
    public final void disconnectAsync() {
    	
    	// Start a new thread that will request the session disconnect
    	new Thread(new AsyncDisconnect(session)).start();
    }    

    @Override
    public final void disconnect() {

    	XmppSession closingSession;
    	ConnectionCallback currentCallback;
    	
		// State changes happen under the lock, but onClosed runs after the lock is released, so
		// client code never runs while holding this monitor.
		synchronized (this) {

			// Cancel the pending connection thread
			cancelReconnect();    

			// Keep the current references
	    	closingSession = session;
	    	if (session != null) {
		        closeSession();
		        // After this the handler has no session, so error events from the closed session
		        // no longer match and are ignored.
		        session = null;
	    	}

	    	// Hold the current callback
	    	currentCallback = callback;
		}
		
    	// Notify the client that the connection has been closed
    	if (closingSession != null && currentCallback != null) {
        	try {
        		currentCallback.onClosed();
        	} catch (Exception e) {
        		Log2.inspect();
        	}    		
    	}
    }

    /**
	 * Cancels the connection thread.
	 */
	final void cancelReconnect() {
		// Interrupting only requests a stop; a login in progress may still finish. Clearing the
		// field right away lets startReconnect create a new thread at once.
		synchronized (this) {
			if (thread != null) {
				
				// Request thread interruption
				thread.interrupt();
				thread = null;
			}
		}
	}
	
    /**
     * Attempts to close the connection
     */
    private void closeSession() {
    	// The session must be non-null. Logout failures are swallowed so that reconnecting or
    	// disconnecting always continues.
    	try {
    		session.logout();
    	} catch (Exception e) {
    		// Ignore
    		Log2.probe();
    	}
    }

	/**
	 * Reports whether a connection thread is active
	 * @return
	 * true if the connection thread is set
	 */
    @Override
    public final boolean isConnected() {
    	synchronized (this) {
        	// This means a connection attempt is pending. StateListener.onConnect clears the
        	// reference, so it does not track the logged-in state.
        	return thread != null;    		
    	}
    }
}
