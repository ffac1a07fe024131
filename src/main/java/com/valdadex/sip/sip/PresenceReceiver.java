/*
 * Handles the two presence broadcasts that PresenceManager registers for. A presence update is
 * stored only for subscribed URIs, and listeners are notified only when the cached value changed.
 * A subscription request is answered at once when the stored permission is decided; otherwise a
 * permission of 0 is set to 3 through setPermission, which also notifies listeners.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

final class PresenceReceiver extends BroadcastReceiver {

	final PresenceManager manager;
	PresenceReceiver(PresenceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.valdadex.sip.SIP_PRESENCE".equals(action))
		{
			String presenceUri = intent.getStringExtra("EXTRA_URI");
			// A broadcast without a status extra is treated as status 3.
			int presence = intent.getIntExtra("EXTRA_STATUS", 3);
			String presenceStatus = intent.getStringExtra("EXTRA_STATUS_INFO");
			SipUri uri = SipUri.parse(presenceUri);
			String.format("SipPresenceManager - presence received uri: %s presence: %d status: %s", new Object[] {
				uri.getDisplayString(), Integer.valueOf(presence), presenceStatus
			});
			Log2.verify();
			if(manager.isSubscribed(uri)) {
				if(manager.updatePresence(uri, presence, presenceStatus)) {
					manager.notifyListeners();
				}
			} else {
				Log2.logDebug(String.format("SipPresenceManager - presence subscription for uri: %s is disabled", new Object[]{
					uri
				}));
			}
			// Recycling is safe here because a new cache entry is keyed by a copy of this URI.
			uri.recycle();
		}
		else if("com.valdadex.sip.SIP_PRESENCE_SUBSCRIPTION_REQUEST".equals(action))
		{
			String contactUri = intent.getStringExtra("EXTRA_URI");
			SipUri sipuri = SipUri.parse(contactUri);
			int permission = manager.presenceStore.getPermission(sipuri);
			if(PresenceStore.isDecided(permission)) {
				boolean allowed = PresenceStore.isAllowed(permission);
				manager.sendSubscriptionResponse(sipuri.getUriString(), allowed);
				// An allowed request also queues a fresh response for the user's own account.
				if (allowed)
					manager.subscribeToAccount();
			} else if(permission == 0) {
				manager.setPermission(sipuri, 3);
			}
		}
	}
}
