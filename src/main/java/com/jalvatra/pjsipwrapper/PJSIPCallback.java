package com.jalvatra.pjsipwrapper;

/**
 * Receives status, message, count and alert events from the native SIP layer.
 */
public interface PJSIPCallback {
	
	public void onStatus(int status);
	
	public void onStatusPair(int status, int statusCode);
	
	public void onDetailedStatus(int status, int code, int accId, String message);
	
	public void onNamedStatus(int status, String message);
	
	public void onMessage(String message);
	
	public void onMessageWithCode(String message, int code, String number);
	
	public void onPairMessage(String message, String msg2, int code);
	
	public void onFullMessage(String message, String from, String to, String msg);
	
	public void onCountChanged(int newCount, int state);
	
	public void onAlert(String message);
	
}
