/*
 * Keeps per-URI watcher permissions and presence subscription flags for SIP contacts, in memory
 * and in two SharedPreferences files. Permissions live in three sets (allowed, blocked, pending),
 * and the constructor reloads them by passing each stored value through setPermission, which also
 * writes it back. Subscription flags are cached in a map that doubles as their lock and are read
 * from preferences lazily on first lookup. Only values differing from the default true are
 * persisted. setLocalUser should run before subscriptions for incomplete URIs are stored, since
 * their user part comes from it.
 */
package com.valdadex.sip.sip;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdadex.sip.util.StringUtils;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PresenceStore {

	private static final Boolean DEFAULT_SUBSCRIBED = true;

	private Map subscriptions = new HashMap();
	private final Set allowedUris = new HashSet();
	private final Set blockedUris = new HashSet();
	private final Set pendingUris = new HashSet();

	private String localUser;
	private Context context;

	public PresenceStore(final Context context) {
		this.context = context;

		loadPermissions();
	}
	
	public final void setLocalUser(String localUser) {
		this.localUser = localUser;
	}
	
	private void loadPermissions() {
		final SharedPreferences prefs = getPermissionPrefs();

		// kept across iterations: a value that fails to load reuses the previous one
		int permission = 0;
		for (final Object o : prefs.getAll().keySet()) {
			final String key = (String) o;
			try {
				permission = prefs.getInt(key, 0);
			} catch (final Exception e) {
				Log2.logDebug("Error while loading presence subscribe permission: " + e);
			}
			setPermission(SipUri.parse(key), permission);
		}
	}

	public final void setPermission(final SipUri uri, final int permission) {
		// A URI sits in at most one set; the short-circuit stops at the first set it was removed
		// from, and pending is tried only when neither allowed nor blocked held it.
		if (!allowedUris.remove(uri) && !blockedUris.remove(uri)) {
			pendingUris.remove(uri);
		}

		// A value other than 1 to 3 gives no set, so the URI is only cleared from the in-memory
		// sets and nothing is written.
		final Set set = getPermissionSet(permission);
		if (set != null) {
			set.add(uri);

			final SharedPreferences.Editor editor = getPermissionPrefs().edit();
			editor.putInt(uri.getUriString(), permission);
			editor.commit();
		}
	}

	// 1 = allowed, 2 = blocked, 3 = pending, 0 = none
	public final int getPermission(final SipUri uri) {
		if (allowedUris.contains(uri)) {
			return 1;
		}
		else if (blockedUris.contains(uri)) {
			return 2;
		}
		else if (pendingUris.contains(uri)) {
			return 3;
		}
		return 0;
	}

	/**
	 * The array follows HashSet iteration order, so it has no stable ordering; an unknown
	 * permission yields an empty array rather than null.
	 */
	public final SipUri[] getUrisWithPermission(final int permission) {
		final SipUri[] result;
		final Set set = getPermissionSet(permission);
		if (set != null) {
			result = new SipUri[set.size()];
			set.toArray(result);
		}
		else {
			result = new SipUri[0];
		}
		return result;
	}

	private Set getPermissionSet(final int permission) {
		final Set result;
		switch (permission) {
			case 1:
				result = allowedUris;
				break;
			case 2:
				result = blockedUris;
				break;
			case 3:
				result = pendingUris;
				break;
			default:
				result = null;
		}
		return result;
	}

	public final void setPresenceSubscription(final SipUri uri, final boolean enabled) {
		String.format("Setting presence subsc for: %s enabled: %b", uri, enabled);
		Log2.check();

		// The same lock guards isPresenceSubscribed and clearSubscriptions, so the map update and
		// the preference write happen together.
		synchronized (subscriptions) {
			putSubscription(uri, enabled);

			final SharedPreferences.Editor editor = getSubscriptionPrefs().edit();
			// Comparing the Boolean with a boolean unboxes it, so this is a value test: enabling,
			// the default, deletes the key and only false is stored; a missing key reads back as
			// true.
			if (DEFAULT_SUBSCRIBED == enabled) {
				editor.remove(uri.getUriString());
			}
			else {
				editor.putBoolean(uri.getUriString(), enabled);
			}
			editor.commit();
		}
	}

	public final boolean isPresenceSubscribed(final SipUri uri) {
		synchronized (subscriptions) {
			Boolean value = (Boolean) subscriptions.get(uri);

			// On a map miss the stored flag is read, an absent key meaning subscribed, and the
			// answer is cached; e.g. a URI never set returns true.
			if (value == null) {
				value = getSubscriptionPrefs().getBoolean(uri.getUriString(), true);
				putSubscription(uri, value);
			}
			return value;
		}
	}

	private SharedPreferences getSubscriptionPrefs() {
		return context.getSharedPreferences("SubscriptionsSharedPreferences", Context.MODE_PRIVATE);
	}

	private SharedPreferences getPermissionPrefs() {
		return context.getSharedPreferences("SubscriptionPermissionsSharedPreferences", Context.MODE_PRIVATE);
	}

	private void putSubscription(final SipUri uri, final Boolean value) {
		final SipUri fixUri;
		// An incomplete URI borrows localUser as its user part; either way the key is rebuilt by
		// SipUri.create from a user and the host, and other parts of the incoming URI are not
		// passed on.
		if (uri.isIncomplete()) // take the user part from the local user
		{
			fixUri = SipUri.create(localUser, uri.getHost(), null, "");
		}
		else {
			fixUri = SipUri.create(uri.getUser(), uri.getHost(), null, "");
		}
		
		// A blank user is logged and skipped, so nothing is cached and the next lookup reads
		// preferences again.
		if (StringUtils.isBlank(fixUri.getUser())) {
			Log2.logDebug(String.format("SipPresenceManager - adding invalid uri to subscriptions: %s", fixUri));
		}
		else {
			subscriptions.put(fixUri, value);
		}
	}

	public final void clearSubscriptions() {
		synchronized (subscriptions) {
			// Only memory is cleared; stored flags stay, so later lookups reload them.
			subscriptions.clear();
		}
	}
	
	/**
	 * Allowed (1) and blocked (2) are decided, so a watcher with them gets an answer; pending (3)
	 * and none (0) do not.
	 */
	public static boolean isDecided(final int permission) {
		final boolean result;
		switch (permission) {
			case 1:
			case 2:
				result = true;
				break;
			default:
				result = false;
		}
		return result;
	}
	

	/**
	 * The answer to a watcher: only allowed (1) is approved.
	 */
	public static boolean isAllowed(final int permission) {
		return permission == 1;
	}
	
	public final int getAllowedCount() {
		final Set set = getPermissionSet(1);
		return set != null ? set.size() : 0;
	}
}
