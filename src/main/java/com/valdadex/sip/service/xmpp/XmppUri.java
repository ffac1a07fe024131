package com.valdadex.sip.service.xmpp;

import com.jalvatra.util.Uri;

/**
 * An xmpp: address. Only the bare JID is kept; a resource after '/' is dropped.
 */
public final class XmppUri extends Uri {

	private XmppUri() {
		super();
	}

	/**
	 * Takes "xmpp:user@host", "user@host" or "user@host/resource"; null for null.
	 */
	public static XmppUri parse(final String s) {
		if (s == null) {
			return null;
		}
		final XmppUri uri = new XmppUri();
		Uri.parse(s, uri);
		final String host = uri.getHost();
		if (host != null && host.indexOf('/') >= 0) {
			uri.init(uri.getUser(), host.substring(0, host.indexOf('/')), null, "");
		}
		return uri;
	}

	@Override
	public final String getScheme() {
		return "xmpp";
	}

	/**
	 * The bare JID, user@host.
	 */
	public final String getJid() {
		return toShortString();
	}

	public final String toDisplayString() {
		return getJid();
	}
}
