/*
 * Keeps an in-memory presence cache per SIP URI next to a PresenceStore of subscriptions and
 * permissions. Every publish, subscribe and subscription response is queued on one lazily created
 * single-thread executor, so these calls run one at a time in submission order. PresenceReceiver
 * feeds incoming presence and subscription requests back through isSubscribed, updatePresence,
 * setPermission and sendSubscriptionResponse, and notifyListeners tells PresenceListeners about
 * changes. register must be called before broadcasts arrive. unregister shuts the executor down
 * and clears the cache and stored subscriptions.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.contacts.ContactsChangeListener;
import com.jalvatra.sip.Presence;
import com.jalvatra.sip.PresenceListener;
import com.jalvatra.sip.PresenceService;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PresenceManager
	implements PresenceService, ContactsChangeListener
{

	/**
	 * Created by ensureExecutor and dropped by unregister; every access happens while holding the
	 * lock on this.
	 */
	private ExecutorService executor;
	/**
	 * Copy-on-write, so listeners can be added or removed while a notification loop is iterating.
	 */
	private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
	private Context context;
	/**
	 * Maps a SIP URI to its PresenceInfo and is guarded by its own monitor, which
	 * PresenceSubscribeTask also takes when it removes entries.
	 */
	final HashMap presenceMap = new HashMap();
	final PresenceStore presenceStore;
	private BroadcastReceiver receiver = new PresenceReceiver(this);

	public PresenceManager(Context context)
	{
		this.context = context;
		presenceStore = new PresenceStore(context);
		VippieApplication.getContactsManager().addListener(this);
	}

	private static String getSipServer()
	{
		return VippieApplication.getSettings().getSipServer();
	}

	@Override
	public final Presence getPresence(SipUri sipuri)
	{
		// Never returns null: an unknown URI gets a new cache entry holding Presence's defaults.
		return fetchPresence(sipuri);
	}

	@Override
	public final void addListener(PresenceListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public final void removeListener(PresenceListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public final void publish(int presence, String text)
	{
		// Only status values 2 to 5 are queued; any other value throws IllegalArgumentException
		// before any work is submitted.
		switch(presence) {
			case 2:
			case 3:
			case 4:
			case 5:
				// A null text is sent as an empty string.
				if(text == null)
					text = "";
				synchronized (this) {
					ensureExecutor();
					executor.submit(new PresencePublishTask(presence, text));
				}
				return;
			default:
				throw new IllegalArgumentException();
		}
	}

	private void ensureExecutor()
	{
		if (executor == null) {
			// After unregister has cleared the executor, the next publish or subscribe creates a
			// new one.
			executor = Executors.newSingleThreadExecutor();
		}
	}

	private PresenceInfo fetchPresence(SipUri sipuri)
	{
		SipUri sipuri1 = normalizeUri(sipuri);
		PresenceInfo p = null;
		// The lookup and the possible insert happen under the cache lock, so two callers cannot
		// create two entries for one URI.
		synchronized (presenceMap) {
			p = getOrCreatePresence(sipuri1);
			String.format("PRESENCE: %s info: %s", new Object[] {
				sipuri1, p
			});
			Log2.check();
		}
		// Only a URI built by normalizeUri is recycled, never the caller's own object.
		if(sipuri1 != sipuri) {
			sipuri1.recycle();
		}
		return p;
	}

	public final void register()
	{
		try {
			// Each action is registered in its own try, so a failure on the first action still
			// lets the second be registered on the same receiver.
			context.registerReceiver(receiver, new IntentFilter("com.valdadex.sip.SIP_PRESENCE"));
		} catch(Exception exception) {
			Log2.logDebug((new StringBuilder()).append("Error registering presenceReceiver for presences- already registered?").append(exception).toString());
		}
		try {
			context.registerReceiver(receiver, new IntentFilter("com.valdadex.sip.SIP_PRESENCE_SUBSCRIPTION_REQUEST"));
		} catch(Exception exception) {
			Log2.logDebug((new StringBuilder()).append("Error registering presenceReceiver for subscriptions - already registered?").append(exception).toString());
		}
	}

	public final void unregister()
	{
		synchronized (this) {
			if(executor != null) {
				// shutdownNow discards tasks that are still queued.
				executor.shutdownNow();
				executor = null;
			}
		}
		try {
			context.unregisterReceiver(receiver);
		} catch(Exception exception) {
			Log2.inspect();
		}
		clearPresence();
	}

	@Override
	public final boolean isSubscribed(SipUri sipuri)
	{
		SipUri sipuri1 = normalizeUri(sipuri);
		boolean flag = presenceStore.isPresenceSubscribed(sipuri1);
		if(sipuri1 != sipuri)
			sipuri1.recycle();
		return flag;
	}

	@Override
	public final void setSubscription(SipUri sipuri, boolean flag)
	{
		// The store receives the URI as given, while the queued task receives the normalized one.
		presenceStore.setPresenceSubscription(sipuri, flag);
		SipUri sipuri1 = normalizeUri(sipuri);
		if (flag) {
			synchronized (this) {
				ensureExecutor();
				executor.submit(new PresenceSubscribeTask(this, sipuri1, true));
			}
		} else {
			synchronized (this) {
				ensureExecutor();
				executor.submit(new PresenceSubscribeTask(this, sipuri1, false));
			}
		}
		if (sipuri1 != sipuri) {
			sipuri1.recycle();
		}
	}

	@Override
	public final SipUri[] getUrisByType(int type)
	{
		return presenceStore.getUrisWithPermission(type);
	}

	@Override
	public final void setPermission(SipUri sipuri, int permission)
	{
		// Nothing happens when the permission is unchanged. Otherwise the store is written, a
		// response is queued only for a decided permission, and every listener is told.
		int oldPermission = presenceStore.getPermission(sipuri);
		if(oldPermission != permission) {
			presenceStore.setPermission(sipuri, permission);
			if(PresenceStore.isDecided(permission)) {
				sendSubscriptionResponse(sipuri.getUriString(), PresenceStore.isAllowed(permission));
			}
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext()) {
				((PresenceListener)iterator.next()).onPermissionChanged();
			}
		}
	}

	@Override
	public final void onPause()
	{
	}

	@Override
	public final void onServiceReady(SipController manager)
	{
		Log2.check();
	}

	@Override
	public final void onStart()
	{
	}

	@Override
	public final void onRefresh()
	{
		subscribeAll();
	}

	@Override
	public final void onContactsChanged()
	{
		subscribeAll();
	}

	@Override
	public final void onDataInvalidated()
	{
		subscribeAll();
	}

	@Override
	public final void onStateChanged(int newState, int oldState)
	{
		// Repeated reports of the same state are ignored.
		if(oldState != newState) {
			switch(newState) {
				case 200:
					// When the new state is 200, the cache and stored subscriptions are cleared
					// first, so nothing cached before the change survives the resubscribe that
					// follows.
					clearPresence();
					presenceStore.setLocalUser(getSipServer());
					// The steps run in order: account response, resubscribe of all contacts, then
					// a publish of the saved status and text. An exception stops the remaining
					// steps and is only logged.
					try {
						subscribeToAccount();
						subscribeAll();
						publish(VippieApplication.getSettings().getSipPresence(), VippieApplication.getSettings().getPresenceStatus());
						return; }
					catch(Exception exception) {
						Log2.probe();
						return;
					}
				default:
					return;
			}
		}
	}

	private void clearPresence()
	{
		synchronized (presenceMap) {
			presenceMap.clear();
		}
		presenceStore.clearSubscriptions();
	}

	@Override
	public final void onStop()
	{

	}

	final void subscribeToAccount()
	{
		// Answers for the user's own account URI with the allow flag read from settings.
		sendSubscriptionResponse(VippieApplication.getSettings().getAccountUri(), VippieApplication.getSettings().isPresenceAllowed());
	}

	private void subscribeAll() {
		synchronized (this) {
			ensureExecutor();
			// A null URI tells PresenceSubscribeTask to walk all contacts.
			executor.submit(new PresenceSubscribeTask(this, null, true));
		}
	}

	void sendSubscriptionResponse(String uri, boolean allow)
	{
		synchronized (this) {
			ensureExecutor();
			executor.submit(new PresenceResponseTask(uri, allow));
		}
	}

	// URIs without a domain get the account's domain
	static SipUri normalizeUri(SipUri sipuri)
	{
		// A URI that already has a domain comes back as the same object. One without a domain
		// comes back as a new URI carrying the SIP server from settings, which the caller must
		// recycle.
		boolean flag = sipuri.lacksDomain();
		SipUri sipuri1 = sipuri;
		if(flag)
			sipuri1 = SipUri.withDomain(sipuri, PresenceManager.getSipServer());
		return sipuri1;
	}

	@Override
	public final int getSubscriptionCount()
	{
		return presenceStore.getAllowedCount();
	}

	final boolean updatePresence(SipUri sipuri, int status, String text)
	{
		// Returns true only when the status or text differs from the cached values, so
		// PresenceReceiver notifies listeners only on real changes; the cache is written either
		// way.
		boolean flag = false;
		synchronized (presenceMap) {
			PresenceInfo p = getOrCreatePresence(sipuri);
			if(p.getStatus() != status || !p.getText().equals(text)) {
				flag = true;
			}
			p.setStatus(status);
			p.setText(text);
		}
		return flag;
	}

	final void notifyListeners()
	{
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((PresenceListener)iterator.next()).onPresenceChanged();
		}
	}

	private PresenceInfo getOrCreatePresence(SipUri sipuri) {
		// Callers must hold the presenceMap lock.
		PresenceInfo p = (PresenceInfo)presenceMap.get(sipuri);
		if (p == null) {
			// The key is a copy, so the caller may recycle its own URI afterwards.
			sipuri = new SipUri(sipuri);
			p = new PresenceInfo((byte)0);
			SipUri sipuri1 = null;
			if (sipuri.lacksDomain()) {
				sipuri1 = SipUri.withDomain(sipuri, PresenceManager.getSipServer());
			} else {
				sipuri1 = sipuri;
			}
			presenceMap.put(sipuri1, p);
		}
		return p;
	}

}
