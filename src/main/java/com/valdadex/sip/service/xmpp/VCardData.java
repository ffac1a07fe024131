package com.valdadex.sip.service.xmpp;

/**
 * The vCard of a contact, as far as the avatar goes.
 */
public final class VCardData {

	private final byte[] avatarData;

	public VCardData(final byte[] avatarData) {
		this.avatarData = avatarData;
	}

	public final byte[] getAvatarData() {
		return avatarData;
	}
}
