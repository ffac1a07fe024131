/*
 * Callbacks for changed contact presence and changed watcher permissions.
 */
package com.jalvatra.sip;

public interface PresenceListener {

	public void onPresenceChanged();

	public void onPermissionChanged();
}
