/*
 * Concrete calls manager that builds SipCall objects and keeps a call state value chosen when the
 * SIP controller registers. It listens for call-state, video-mode and media-state broadcasts
 * through three receivers: onRegistered registers them and onUnregistered removes them. For new
 * outgoing and incoming calls it starts an activity carrying the call id, then runs the base class
 * handler. findCallById maps a service call id to a call, including calls held inside conferences.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvatra.sip.BaseCallsManager;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

import java.util.List;

public final class SipCallsManager extends BaseCallsManager {

	/**
	 * The context is kept for registering the receivers and for starting the call activities.
	 */
	protected SipCallsManager(Context context) {
		super();
		Log2.verify();
		this.context = context;
	}

	private Context context;
	
	@Override
	protected final com.jalvatra.sip.SipCall createCall(int id) {
		return new SipCall(id);
	}
	
	/**
	 * The receivers are built once per instance, and unregisterReceiver needs the same objects
	 * that were registered.
	 */
	private BroadcastReceiver callStateReceiver = new CallstateReceiver(this);
	private BroadcastReceiver mediaStateReceiver = new MediaStateReceiver(this);
	private BroadcastReceiver videoModeReceiver = new VideoModeReceiver(this);
	
	@Override
	protected final void onRegistered(SipController sipService) {
		super.onRegistered(sipService);
		
		// callState follows the controller's registration at this moment; getCallState returns it
		// until the next onRegistered.
		if (sipService.isRegistered()) {
			callState = 1; 
		} else {
			callState = 4;
		}

		// Each registration has its own try, so a failure on one receiver does not skip the
		// others.
		try {
			context.registerReceiver(callStateReceiver, new IntentFilter("com.valdadex.sip.CALLSTATE_CHANGED"));
		} catch (Exception e) {
			Log2.logDebug("Error registering callStateReceiver - already registered?" + e);
		}
		
		try {
			context.registerReceiver(videoModeReceiver, new IntentFilter("com.valdadex.sip.VIDEOMODE_CHANGED"));
		} catch (Exception e) {
			Log2.logDebug("Error registering videoModeReceiver - already registered?" + e);
		}
		
		try {
			context.registerReceiver(mediaStateReceiver, new IntentFilter("com.valdadex.sip.MEDIASTATE_CHANGED"));
		} catch (Exception e) {
			Log2.logDebug("Error registering mediaStateReceiver - already registered?" + e);
		}		
				
	}
	
	
	
	@Override
	protected final void onUnregistered() {
		super.onUnregistered();
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; each removal is caught separately so the rest still run.
		try {
			context.unregisterReceiver(callStateReceiver);
		} catch (Exception e) {
			Log2.inspect();
		}		
		try {
			context.unregisterReceiver(videoModeReceiver);
		} catch (Exception e) {
			Log2.inspect();
		}
		try {
			context.unregisterReceiver(mediaStateReceiver);
		} catch (Exception e) {
			Log2.inspect();
		}
	}

	// searches single calls and the calls inside conferences
	protected final SipCall findCallById(int id) {

		// The method returns the first call with a matching id, checking conference members by
		// index. It returns null when nothing matches or the list is empty.
		SipCall tmpCall = null;
		for (com.jalvatra.sip.SipCall t : (List<com.jalvatra.sip.SipCall>) getCalls()) {
			if (t instanceof ConferenceCall) {
				ConferenceCall tmpConference = (ConferenceCall) t;
				for (int i = 0, count = tmpConference.getCallCount(); i < count; ++i) {
					tmpCall = (SipCall) tmpConference.getCall(i);
					if (tmpCall.getCallId() == id) {
						return tmpCall;
					}
				}
			} else {
				tmpCall = (SipCall) t;
				if (tmpCall.getCallId() == id) { return tmpCall; }
			}
		}
		return null;
	}
	
	/**
	 * The value stays 0 until onRegistered runs.
	 */
	private int callState = 0;
	
	@Override
	public final int getCallState() { return callState; };

	@Override
	protected final void onOutgoingCall(com.jalvatra.sip.SipCall call) {
		Intent tmpIntent = new Intent("com.valdadex.sip.ACTION_SIP_OUTGOING_CALL");
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not be an
		// Activity.
		tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tmpIntent.putExtra("EXTRA_CALL_ID", ((SipCall) call).getCallId());
		context.startActivity(tmpIntent);

		super.onOutgoingCall(call);
	}
	
	@Override
	protected final void onIncomingCall(com.jalvatra.sip.SipCall call) {
		Intent tmpIntent = new Intent("com.valdadex.sip.ACTION_SIP_INCOMING_CALL");
		tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tmpIntent.putExtra("EXTRA_CALL_ID", ((SipCall) call).getCallId());		
		context.startActivity(tmpIntent);
		super.onIncomingCall(call);
	}
	
	/**
	 * Overriding in this package makes the protected method callable from the incoming-call
	 * receiver, which shares the package.
	 */
	@Override
	protected final com.jalvatra.sip.SipCall createCallTo(SipUri uri, int callFlags, int videomode) {
		
		return super.createCallTo(uri, callFlags, videomode);
	}
}
