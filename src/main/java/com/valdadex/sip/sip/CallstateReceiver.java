/*
 * Turns call-state broadcasts into updates on the matching SipCall. It reads the call id and raw
 * state from the intent extras, looks the call up through SipCallsManager.findCallById and hands
 * it the state, logging an error when no call has that id.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log2;

final class CallstateReceiver extends BroadcastReceiver {
	
	final SipCallsManager callManager;

	CallstateReceiver(SipCallsManager m) {
		this.callManager = m;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// getExtras() is used directly, so each broadcast must carry extras; a missing int extra
		// reads as 0.
		int id = intent.getExtras().getInt("EXTRA_CALL_ID");
		int state = intent.getExtras().getInt("EXTRA_CALLSTATE");
		int sipStatus = intent.getExtras().getInt("EXTRA_STATUS");
		String sipStatusInfo = intent.getExtras().getString("EXTRA_STATUS_INFO");

		String message = "SipCallsManager: CallstateReceiver: id=" + id + " state=" + 
				state + " status=" + sipStatus + " " + sipStatusInfo;
		Log2.ping();
		SipCall call = callManager.findCallById(id);
		if(call != null) {
			call.setCallState(state);
		} else {
			Log2.logError("SipCallsManager: CallstateReceiver: call id=" + id + " does NOT exist");
		}
	}
}
