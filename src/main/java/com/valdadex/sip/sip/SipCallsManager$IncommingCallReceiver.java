/*
 * Turns a broadcast about a new incoming call into a registered SipCall. It reads the call id,
 * remote URI and video mode from the extras and makes sure the SIP service is started. The
 * broadcast is dropped when a call with the same remote URI already exists. Otherwise the call is
 * created, added and dispatched. If no call can be created, the call is rejected through the
 * service binder and entered in the calls log.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.sip.CallException;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

import java.util.Calendar;
import java.util.List;

public class SipCallsManager$IncommingCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// getInt returns 0 for an absent extra, so a missing id or video mode reads as 0.
		int id = intent.getExtras().getInt("EXTRA_CALL_ID");
		String uri = intent.getExtras().getString("EXTRA_URI");
		int videomode = intent.getExtras().getInt("EXTRA_VIDEO_MODE");
		
		final String debug = "SipCallsManager: IncommingCallReceiver: id=" + id + " uri=" + uri + " videoMode=" + videomode;
		Log2.ping();
		
		SipManager sipManager = (SipManager) VippieApplication.getSipManager();
		sipManager.startSipService();
		SipCallsManager callsManager = (SipCallsManager) sipManager.getCallsManager();
		
		for(com.jalvatra.sip.SipCall call : (List<com.jalvatra.sip.SipCall>) callsManager.getCalls()) {
			// A repeated broadcast for a caller already in the call list creates no second call.
			if(SipUri.parse(uri).equals(call.getRemoteUri())) {
				Log2.logDebug("SipCallsManager: IncommingCallReceiver: duplicated URI");
				return;
			}
		}
		
		SipUri tmp = VippieApplication.withContactName(SipUri.parse(uri)); 
		SipCall incomingCall = (SipCall) callsManager.createCallTo(tmp, 0, videomode);
		if(incomingCall!=null) {
			incomingCall.setCallId(id);
			incomingCall.setCallState(2);
			
			
			try {
				// A failed add is only logged, and onIncomingCall still dispatches the call.
				callsManager.addCall(incomingCall);
			} catch (CallException e) {
				Log2.inspect();
			}


			// dispatch
			callsManager.onIncomingCall(incomingCall);
			
		}
		else {
			Log2.check();
			
			try {
				// Rejecting by the service's call id lets the service end a call that has no
				// SipCall object here.
				SipManager.getServiceBinder().rejectCall(id);
			} catch (Exception e1) {
				Log2.inspect();
			}
			
			VippieApplication.getCallsLogManager().addEntry(tmp, 2, 0, Calendar.getInstance().getTime());
			
		}
	}
}
