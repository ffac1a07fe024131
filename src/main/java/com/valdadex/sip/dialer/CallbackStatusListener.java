/*
 * Turns callback-service events into messages for the activity's handler, so CallbackHandler does
 * the UI work on its own thread. Codes 1 and 5 carry the status string as the message object,
 * while codes 2, 3 and 4 carry nothing.
 */
package com.valdadex.sip.dialer;

final class CallbackStatusListener implements com.valdadex.sip.services.callback.CallbackListener {

	final CallbackActivity activity;
	
	CallbackStatusListener(CallbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onStatusChanged(String status) {
		this.activity.handler.sendMessage(this.activity.handler.obtainMessage(1,status));
	}

	@Override
	public final void onCallStarted() {
		this.activity.handler.sendEmptyMessage(2);		
	}

	@Override
	public final void onCallEnded() {
		this.activity.handler.sendEmptyMessage(3);		
	}
	
	@Override
	public final void onCallFinished() {
		this.activity.handler.sendEmptyMessage(4);
	}

	@Override
	public final void onCallError(String status) {
		this.activity.handler.sendMessage(this.activity.handler.obtainMessage(5,status));
	}
}
