package com.jalvatra.settings;

/**
 * The SIP account part of the settings.
 */
public interface AccountSettings {

	String getUserName();

	String getPassword();

	String getSipServer();

	String getAuthUserName();

	String getDisplayName();

	String getOutboundProxy();

	boolean isAllowContactRewrite();
}
