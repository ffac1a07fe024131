/*
 * Holds the dispatcher a handler reports to, guarded by the instance lock; getListener falls back
 * to one shared static dispatcher when none is set, so it never returns null.
 */
package com.valdadex.sip.service.xmpp.core;

public final class XmppListenerHolder {

	private static final XmppEventDispatcher defaultListener = new XmppEventDispatcher();

	private XmppEventDispatcher listener;

	public final synchronized void setListener(final XmppEventDispatcher xmppListener) {
		this.listener = xmppListener;
	}

	public final synchronized XmppEventDispatcher getListener() {
		return this.listener != null ? this.listener : defaultListener;
	}
}
