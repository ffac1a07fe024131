/*
 * Makes one connection attempt on its own thread. It optionally sleeps for a backoff delay,
 * resolves login data, logs the session in and reports success to the owning handler's callback.
 * An interrupt during the delay cancels the attempt silently. A failure goes to the
 * ConnectionErrorHandler, which may start another attempt with a longer delay.
 */
package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppError;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.core.XmppLoginData;
import com.valdadex.sip.service.xmpp.core.XmppProviderRegistry;
import com.jalvatra.util.Log2;

final class ConnectionThread extends Thread {

	/**
	 * Wait amount before connection
	 */
	private long delay;

	/**
	 * Session to connect on
	 */
	private XmppSession session;
	
	/**
	 * Account to connect to
	 */
	private XmppAccount account;
	
	/**
	 * Handler notified about the connection result
	 */
	private ConnectionErrorHandler errorHandler;
	
	public ConnectionThread(long delay, XmppSession session, XmppAccount account, ConnectionErrorHandler errorHandler) {		
		this.delay = delay;
		this.session = session;
		this.account = account;
		this.errorHandler = errorHandler;
	}
	
	@Override
	public final boolean isInterrupted() {
		boolean interrupted = super.isInterrupted();
		if (interrupted) {
			Log2.logDebug("XMPP connection state handler - connection open thread intrerrupted");
		}
		return interrupted;
	}
	
	@Override
	public final void run() {
		if (!isInterrupted()) {		
			// The label lets an interrupt during the delay skip connecting and error handling and
			// go straight to the final log.
			connect: {
			try {
		        if (delay > 0) {	        
		        	String.format("XMPP connection state handler - connecting in %d ms: %s:%d", delay, account.getHost(), account.getPort());
			    	Log2.check();

					try {
						// connect passes 0 for the first attempt. Later attempts get backoff
						// delays such as 4000, then 8000 ms, capped at 60000.
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						
						// Interrupted while waiting, stop connecting
						break connect;
					}
		        } else {
		        	String.format("XMPP connection state handler - connecting: %s:%d", account.getHost(), account.getPort());
			    	Log2.check();
		        }
		        
				XmppAccount current = account;
				
				// Resolve the login data for the account
				String.format("XMPP connection state handler - connecting to account: %s", current);
				Log2.check();
				XmppLoginData data = XmppProviderRegistry.createConnection(
						current.getJid(), current.getHost(), current.getPort(), current.getPassword());

				// Connect and login
				session.login(data.getHost(), data.getPort(), data
						.getUsername(), data.getPassword(), current.getResource(), "vippie");
				
				try {
					// An interrupt during this pause is caught and ignored, so the success report
					// below still runs.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					//
				}
	            
	            // Report the opened connection
    			XmppSession session = this.session; 	    	
	    		ConnectionCallback callback = null;
    			synchronized (errorHandler.handler) {
	    			// Success is reported only while this thread's session is still the handler's
	    			// current one; a newer connect keeps this result silent. Success also resets
	    			// the backoff, so the next failure waits 4000 ms again.
	    			if (session == errorHandler.handler.session) {
	    	    		callback = errorHandler.handler.callback;

	    	    		// Reset connection back off timer
	    	    		errorHandler.handler.backoff.reset();	    	    				    	    		
	    			}
    			}

		    	// The callback is called after the handler lock is released. Its exceptions are
		    	// logged instead of ending the thread.
		    	if (callback != null) {
		    		try {
		    			callback.onConnected();
		    		} catch (Exception e) {
		    			Log2.inspect();
		    		}
		    	}	            
			} catch (XmppException e) {
				Log2.logDebug(String.format("XMPP connection state handler - connection error: %s", e));
				
			    // An interrupted attempt was cancelled by the handler, so its error is not
			    // reported.
			    if (!isInterrupted()) {

		    		// Try to recover from the error
			    	errorHandler.handleError(session, e.getError());
				} 
			} catch (Exception e) {
				// Any other exception becomes error code 0. isRecoverable treats code 0 as
				// recoverable, so this leads to a retry.
				Log2.logError(String.format("XMPP connection state handler - general connection error: %s", e), e);

		    	// Recover from unexpected error
				errorHandler.handleError(session, new XmppError(0));
			}			
			}
		}
		
		Log2.check();
	}
}
