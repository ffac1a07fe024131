/*
 * Callbacks for changes to signal strength, the account and the settings.
 */
package com.jalvatra.sip;

public interface SipAccountListener {

	public void onSignalChanged(int level, int numberOfBars);

	public void onAccountChanged(SipAccount account);

	public void onSettingsChanged();
}
