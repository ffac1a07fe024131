package com.valdadex.sip.service.xmpp;

import com.valdadex.sip.R;

/**
 * Presence icons of XMPP contacts, by presence code: 2 available, 4 away, 5 do not disturb;
 * any other code is offline.
 */
public final class PresenceIcons {

	private PresenceIcons() {
	}

	public static int getIconResource(final int code) {
		switch (code) {
			case 2:
				return R.drawable.ic_presence_online;
			case 4:
				return R.drawable.ic_presence_away;
			case 5:
				return R.drawable.ic_presence_busy;
			default:
				return R.drawable.ic_presence_offline;
		}
	}
}
