package com.jalvatra.sip;

import com.jalvatra.util.Log2;

/**
 * The account a SipController registers. The manager it was registered with is kept, so
 * disconnect() can take the account offline.
 */
public final class SipAccount {

	public String userName;
	public String password;
	public String server;
	public int port;
	public String authUserName;
	public String displayName;
	public String outboundProxy;
	public boolean allowContactRewrite;

	SipController manager;

	public final void disconnect() {
		if (manager != null) {
			try {
				manager.unregister();
			} catch (SipException e) {
				Log2.logDebug("SipAccount disconnect error: " + e);
			}
		}
	}
}
