package com.jalvatra.config;

import java.io.IOException;

import com.jalvatra.settings.AccountSettings;
import com.jalvatra.settings.Resolution;

/**
 * The settings root: the activation state, the SIP service, dialpad and video settings.
 */
public interface SerialChecker extends AccountSettings {

	/**
	 * Asks the activation service about the serial; true when it accepts it.
	 */
	boolean checkSerial(String serial) throws IOException;

	/**
	 * True once a serial has been accepted.
	 */
	boolean isEnabled();

	void loadSettings();

	void loadAccounts();

	void loadCodecs();

	boolean isTunnelRequired();

	String getPrimaryHost();

	String getSecondaryHost();

	String getFallbackHost();

	boolean isDialpadVibrationEnabled();

	boolean isDialpadSoundEnabled();

	int getFrameRate();

	Resolution getResolution();

	int getBitRate();
}
