/*
 * Declares ten callback methods a listener implements to receive registration state, per-call and
 * media state, detailed call status with code and text, a call's URI, text messages with status
 * codes or content type, count changes with a video mode, and alerts.
 */
package com.jalvatra.pjsipwrapper;

public interface PJSIPCallback {
	
	public void onStatus(int regState);
	
	public void onStatusPair(int callId, int mediaState);
	
	public void onDetailedStatus(int callId, int callState, int statusCode, String statusText);
	
	public void onNamedStatus(int callId, String uri);
	
	public void onMessage(String message);
	
	public void onMessageWithCode(String uri, int status, String statusText);
	
	public void onPairMessage(String to, String callerId, int status);
	
	public void onFullMessage(String from, String contentType, String message, String id);
	
	public void onCountChanged(int callId, int videoMode);
	
	public void onAlert(String uri);
	
}
