package com.valdadex.sip.service.xmpp;

/**
 * The avatar a contact announces: its jid and the photo hash of its vCard.
 */
public final class AvatarInfo {

	private final String jid;
	private final String hash;

	public AvatarInfo(final String jid, final String hash) {
		this.jid = jid;
		this.hash = hash;
	}

	@Override
	public final String toString() {
		return String.format("%s: %s", jid, hash);
	}
}
