package com.valdadex.sip.service.xmpp;

/**
 * The presence of one jid: its code (-1 none, 7 unavailable) and its status text, which is
 * empty while the contact is unavailable.
 */
public final class XmppPresence {

	private final String jid;
	private final int code;
	private final String status;

	public XmppPresence(final String jid, final int code, final String status) {
		this.jid = jid;
		this.code = code;
		this.status = status;
	}

	public final String getJid() {
		return jid;
	}

	public final int getCode() {
		return code;
	}

	public final String getStatus() {
		return status;
	}

	@Override
	public final String toString() {
		return String.format("%s: %d %s", jid, code, status);
	}
}
