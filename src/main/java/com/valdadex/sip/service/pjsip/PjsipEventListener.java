/*
 * Turns callbacks from the native SIP stack into Android broadcasts that only this app's package
 * receives. PjsipManager.init installs the listener. Each callback builds an intent through
 * appIntent, puts its arguments in as extras and sends it with PjsipManager.appContext. While that
 * context is null, every callback skips sending and the event is lost. onStatus also stores the
 * registration state for later queries, and onDetailedStatus may write a per-call video SDP file
 * to the cache directory before broadcasting.
 */
package com.valdadex.sip.service.pjsip;

import android.content.Intent;

import com.jalvatra.pjsipwrapper.PJSIPCallback;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;

/** SIP callback implementation for broadcasting JNI events. */
final class PjsipEventListener implements PJSIPCallback {

	/** Create an intent delivered only within the application package. */
	private static Intent appIntent(String action) {
		Intent intent = new Intent(action);
		// With a null context no package is set, but every caller also skips sending in that case,
		// so an unrestricted intent never goes out.
		if(null != PjsipManager.appContext) {
			intent.setPackage(PjsipManager.appContext.getPackageName());
		}
		return intent;
	}

	@Override
	/** SIP stack performed registration */
	public final void onStatus(int regState) {
		
		// store value for later queries
		PjsipManager.registrationState = regState;

		// The state is stored even when there is no context to broadcast with.
		// PjsipManager.getRegistrationState reports it only while an account id is set and returns
		// 0 otherwise.
		Intent intent = appIntent("com.valdadex.sip.REGSTATE_CHANGED");
		intent.putExtra("EXTRA_REGSTATE", regState);
		
		if(null != PjsipManager.appContext) {
			PjsipManager.appContext.sendBroadcast(intent);
		}
	}

	@Override
	/** SIP stack received incoming call */
	public final void onNamedStatus(int callId, String uri) {
		Intent intent = appIntent("com.valdadex.sip.INCOMING_CALL");

		intent.putExtra("EXTRA_CALL_ID", callId);
		intent.putExtra("EXTRA_URI", uri);
		// The video mode is not part of the callback; it is asked of the native stack at the
		// moment the event arrives.
		intent.putExtra("EXTRA_VIDEO_MODE", PjsipManager.getRemoteVideoMode(callId));
		
		if(null != PjsipManager.appContext) {
			PjsipManager.appContext.sendBroadcast(intent);
		}
	}

	@Override
	/** SIP stack call state */
	public final void onDetailedStatus(int callId, int callState, int statusCode, String statusText) {		
		
		// call state 5 requires the video SDP to be saved
		if(callState == 5 && null != PjsipManager.appContext) {
			
			// One file per call id: for callId 3 this is the cache directory plus "/video3.sdp",
			// so a later call with the same id overwrites it.
			String sdpPath = PjsipManager.appContext.getCacheDir() + "/video" + callId + ".sdp";
			PJSIPWrapper.saveVideoSdp(callId, sdpPath);
		}
		
		// This broadcast is sent for every call state, including the one that triggered the save
		// above.
		Intent intent = appIntent("com.valdadex.sip.CALLSTATE_CHANGED");
		
		intent.putExtra("EXTRA_CALL_ID", callId);
		intent.putExtra("EXTRA_CALLSTATE", callState);
		intent.putExtra("EXTRA_STATUS", statusCode);
		intent.putExtra("EXTRA_STATUS_INFO", statusText);
		
		if(null != PjsipManager.appContext) {
			PjsipManager.appContext.sendBroadcast(intent);
		}
	}

	@Override
	/** SIP stack received message */
	public final void onFullMessage(String from, String contentType, String message, String id) {
		
		Intent intent = appIntent("com.valdadex.sip.MESSAGE_RECEIVED");
		
		intent.putExtra("EXTRA_MESSAGE_FROM", from);
		intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
		intent.putExtra("EXTRA_MESSAGE_BODY", message);
		intent.putExtra("EXTRA_MESSAGE_ID", id);
		
		if(null != PjsipManager.appContext) {
			PjsipManager.appContext.sendBroadcast(intent);
		}
	}

	@Override
	/** SIP stack sent message. */
	public final void onPairMessage(String to, String callerId, int status) {
		
		Intent intent = appIntent("com.valdadex.sip.MESSAGE_SEND_STATUS");
		
		intent.putExtra("EXTRA_MESSAGE_TO", to);
		// The callerId argument is published as the confirmation id, the same value
		// PjsipManager.sendMessage passes to the native sendSMS call.
		intent.putExtra("EXTRA_MESSAGE_CONFIRMATION_ID", callerId);
		intent.putExtra("EXTRA_STATUS", status);
		
		if(null != PjsipManager.appContext) {
			PjsipManager.appContext.sendBroadcast(intent);
		}
	}

	@Override
	/** SIP stack reported media state */
	public final void onStatusPair(int callId, int mediaState) {
		Intent intent = appIntent("com.valdadex.sip.MEDIASTATE_CHANGED");
		
		intent.putExtra("EXTRA_CALL_ID", callId);
		intent.putExtra("EXTRA_MEDIA_STATE", mediaState);

		if(null != PjsipManager.appContext) {
			PjsipManager.appContext.sendBroadcast(intent);
		}
	}

	@Override
	/** SIP stack changed video mode */
	public final void onCountChanged(int callId, int videoMode) {
		Intent intent = appIntent("com.valdadex.sip.VIDEOMODE_CHANGED");
		
		intent.putExtra("EXTRA_CALL_ID", callId);
		intent.putExtra("EXTRA_VIDEO_MODE", videoMode);
		
		if(null != PjsipManager.appContext) {
			PjsipManager.appContext.sendBroadcast(intent);
		}
	}

	@Override
	/** SIP stack reported mwi */
	public final void onMessage(String message) {
		Intent intent = appIntent("com.valdadex.sip.MWI");
		
		// The same body key is used for received messages, so receivers must tell them apart by
		// action.
		intent.putExtra("EXTRA_MESSAGE_BODY", message);
		
		if(null != PjsipManager.appContext) {
			PjsipManager.appContext.sendBroadcast(intent);
		}
	}

	@Override
	/** SIP stack received presence status */
	public final void onMessageWithCode(String uri, int status, String statusText) {
		Intent intent = appIntent("com.valdadex.sip.SIP_PRESENCE");

		intent.putExtra("EXTRA_URI", uri);
		intent.putExtra("EXTRA_STATUS", status);
		// EXTRA_STATUS is shared with the call-state and send-status broadcasts and carries a
		// different meaning under each action.
		intent.putExtra("EXTRA_STATUS_INFO", statusText);
		
		if(null != PjsipManager.appContext) {
			PjsipManager.appContext.sendBroadcast(intent);
		}
	}
	
	@Override
	/** SIP stack received presence subscription request */
	public final void onAlert(String uri) {
		Intent intent = appIntent("com.valdadex.sip.SIP_PRESENCE_SUBSCRIPTION_REQUEST");

		intent.putExtra("EXTRA_URI", uri);
		
		if(null != PjsipManager.appContext) {
			PjsipManager.appContext.sendBroadcast(intent);
		}
	}
}
