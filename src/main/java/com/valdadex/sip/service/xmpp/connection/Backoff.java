package com.valdadex.sip.service.xmpp.connection;

/**
 * Exponential backoff
 *
 */
final class Backoff {

	/**
	 * The current back off delay
	 */
	private long delay;
	
	/**
	 * Attempts
	 */
	private long attempts;

	/**
	 * The reference to the owner handler
	 */
	final ConnectionStateHandler owner;
	
	Backoff(ConnectionStateHandler owner) {
		this.owner = owner;
		    		
		// All calls shown are made while holding the owning handler's lock, which serializes
		// access to these fields.
		delay = 2000;
		attempts = 0;
	}
	
	public final long nextDelay() {
		long maxDelay = 60000;
		
		// Starting at 2 seconds the delay doubles until it reaches the max allowed
		if (delay < maxDelay) {
			// The delay doubles before it is returned, so the first call after a reset returns
			// 4000 ms, then 8000, 16000 and 32000.
			delay = Math.min(delay * 2, maxDelay);
		} else {
			delay = maxDelay;
		}
		
		// Counts the delays handed out since the last reset. startReconnect logs this count.
		attempts++;
		return delay; 
	}

	public final long getAttempts() {
		return attempts;
	}
	
	public final void reset() {
		delay = 2000;
		attempts = 0;
	}
}
