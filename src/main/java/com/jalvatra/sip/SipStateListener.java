/*
 * Callbacks StatusMonitor sends on a registration change and on release.
 */
package com.jalvatra.sip;

public interface SipStateListener {

	public void onChanged();

	public void onReleased();
}
