/*
 * Subscribes or unsubscribes presence on PresenceManager's executor. It handles either one URI or,
 * when built with a null URI, every contact whose SIP URI the store marks as subscribed. Each URI
 * is normalized before the binder call, and an unsubscribe also drops the cached presence and
 * notifies listeners.
 */
package com.valdadex.sip.sip;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

	final class PresenceSubscribeTask implements Runnable {

		final PresenceManager manager;
		private SipUri uri;
		private boolean subscribe;

		public PresenceSubscribeTask(PresenceManager manager, SipUri sipuri, boolean flag)
		{
			this.manager = manager;
			uri = sipuri;
			subscribe = flag;
		}

		@Override
		public final void run()
		{
			if (uri != null) {
				subscribeUri(uri);
			} else {
				// No URI given: handle every contact with a presence subscription
				Contact[] contacts = VippieApplication.getContactsManager().getContacts();
				int i = contacts.length;
				for(int j = 0; j < i; j++) {
					Contact contact = contacts[j];
					SipUri sipuri = contact.getSipUri();
					if(sipuri != null) {
						boolean subscribed = manager.presenceStore.isPresenceSubscribed(sipuri);
						SipUri url = PresenceManager.normalizeUri(sipuri);
						if(subscribed) {
							subscribeUri(url);
						}
						// Only a URI created by normalizeUri is recycled, after subscribeUri has
						// finished with it.
						if(url != sipuri)
							url.recycle();
					}
				}
			}
		}

		private void subscribeUri(SipUri sipuri)
		{
			String.format("SipPresenceManager - subscribing for presence, uri: %s", new Object[] {
				sipuri
			});
			Log2.ping();
			SipUri sipuri1 = PresenceManager.normalizeUri(sipuri);
			try {
				SipManager.getServiceBinder().subscribePresence(sipuri1.getUriString(), subscribe);
				if(!subscribe) {
					// Takes the same monitor PresenceManager uses, so the removal cannot
					// interleave with cache lookups or updates.
					synchronized (manager.presenceMap) {
						manager.presenceMap.remove(sipuri1);
						manager.notifyListeners();
					}
				}
			} catch(Exception exception) {
				// A failed binder call leaves the cache untouched, and the walk over the remaining
				// contacts still continues.
				Log2.probe();
				Log2.logDebug((new StringBuilder()).append("Error while subscribing for presence: ").append(exception).toString());
			}
			finally {
				// The normalized URI is released whether or not the binder call succeeded.
				if(sipuri1 != sipuri)
					sipuri1.recycle();
			}
			return;
		}
	}
