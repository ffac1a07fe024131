/*
 * Sends the presence manager a watcher permission for the address, then reloads the subscriptions
 * screen to show the result.
 */
package com.valdadex.sip.contacts;

import android.content.DialogInterface;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.sip.SipUri;

/**
 * Allows (item 0) or denies (item 1) a watcher of the own presence.
 */
final class PermissionChoiceListener implements DialogInterface.OnClickListener {

	final PresenceSubscriptionsList activity;
	private final SipUri uri;

	PermissionChoiceListener(PresenceSubscriptionsList activity, SipUri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Dialog item 0 becomes permission 1; any other item becomes 2.
		VippieApplication.getSipManager().getPresenceManager().setPermission(uri, which == 0 ? 1 : 2);
		activity.load();
	}
}
