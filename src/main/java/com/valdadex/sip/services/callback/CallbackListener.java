/*
 * Receives the outcome of callback calls and status updates from the worker threads.
 */
package com.valdadex.sip.services.callback;

public interface CallbackListener {
	public void onCallError(String text);
	public void onCallStarted();
	public void onCallFinished();
	public void onCallEnded();
	public void onStatusChanged(String status);
}
