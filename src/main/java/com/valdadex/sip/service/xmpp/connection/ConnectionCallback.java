package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.XmppError;

/**
 * Connection callback
 */
public interface ConnectionCallback {

	/**
	 * Called when the connection is opened
	 */
	void onConnected();
	
	/**
	 * Called when an error occurs that cannot be recovered by reconnecting
	 * @param error
	 * the error details
	 */
	void onFailure(XmppError error);
	
	/**
	 * Called when the current session reports an error
	 */
	void onCancelled();
	
	/**
	 * Called when the connection is closed
	 */
	void onClosed();
	
}
