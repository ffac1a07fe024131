package com.valdadex.sip.service.xmpp;

import org.apache.commons.lang.StringUtils;

import com.valdadex.sip.R;

/**
 * Presence icons of XMPP contacts. A contact has a status only while it is available.
 */
public final class PresenceIcons {

	private PresenceIcons() {
	}

	public static int getIconResource(final String status) {
		return StringUtils.isEmpty(status) ? R.drawable.ic_presence_offline : R.drawable.ic_presence_online;
	}
}
