/*
 * Base for in-call screens. On creation it takes a full wake lock and opens the SIP controller. It
 * then either leaves for the dialer when no calls exist, or subscribes its listener and takes the
 * volume controller. Static created and paused flags let other screens ask whether a calling
 * screen exists and is in the foreground. A transfer is a round trip: returnToDialerForTransfer
 * remembers the call and opens the dialer, whose number comes back as an ACTION_GET_NUMBER intent
 * with a NUMBER extra that onNewIntent transfers to. Subclasses override the logging-only call
 * hooks and use the protected helpers.
 */
package com.valdadex.sip.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.sip.CallException;
import com.jalvatra.sip.CallManager;
import com.jalvatra.sip.CallsManagerListener;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipCall;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;
import com.jalvatra.sip.VolumeController;
import com.jalvatra.util.Log2;

public abstract class BaseCallingActivity extends Activity {

	/**
	 * Set in {@link #onCreate}, cleared in {@link #onDestroy}.
	 */
	private static boolean created = false;
	
	/**
	 * True until {@link #onResume} and again after {@link #onPause}.
	 */
	private static boolean paused = true;

	/**
	 * Registered with the call manager only when calls exist at creation; onDestroy removes it and
	 * drops the reference.
	 */
	private CallsManagerListener callListener = new CallingActivityListener(this);
	private CallManager callManager;
	private VolumeController volumeController;
	/**
	 * Holds the call waiting to be transferred between returnToDialerForTransfer and the next
	 * ACTION_GET_NUMBER intent. It is cleared after each such intent, whether or not a number
	 * arrived.
	 */
	private SipCall transferCall;
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate(Bundle savedInstance) {
		// Set before super.onCreate so isCreated already reports true while the activity is being
		// built.
		created = true;
		
		super.onCreate(savedInstance);
		
		// A full wake lock keeps the screen and CPU on for the whole life of this screen, until
		// onDestroy releases it.
		if (wakeLock == null) {
			Log2.verify();

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Vippie");
			wakeLock.acquire();
		}

		SipController sipService = VippieApplication.getSipManager();

		// An open failure is only logged; the code goes on and asks the controller for its calls
		// manager anyway.
		try {
			sipService.open();
		} catch (SipException ex) {
			Log2.inspect();
		}
		
		callManager = sipService.getCallsManager();

		// With no calls to show, the activity finishes and brings the dialer forward in restore
		// mode. callManager is still assigned before this check, which onDestroy uses when it
		// removes the listener.
		if (callManager.getCallCount() == 0) {
			finish();
			openRestoreDialer();
		} else {
			callManager.addListener(callListener);
			volumeController = sipService.getCallSoundManager();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		paused = false;

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		paused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (wakeLock != null) {
			Log2.verify();
			
			wakeLock.release();
			wakeLock = null;
		}

		// The listener is removed before the references are dropped, so the manager stops calling
		// into this destroyed activity.
		callManager.removeListener(callListener);
		callListener = null;
		callManager = null;
		volumeController = null;
		transferCall = null;
		
		created = false;

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.getAction() != null) {
			// With a NUMBER extra, the stored call is transferred to that number routed via the
			// outbound proxy; without one, the transfer is dropped. Transfer errors are only
			// logged.
			if (intent.getAction().equals("ACTION_GET_NUMBER")) {
				String number = intent.getStringExtra("NUMBER");

				String message = "Calling.onNewIntent() Transfering Call to number: " + number;
				Log2.ping();

				if (number != null) {
					SipUri uri = VippieApplication.withOutboundProxy(SipUri.parse(number));
					SipCall transferCall = this.transferCall;

					String transferMessage = "Calling.transferCall: " + transferCall + " to " + uri;
					Log2.verify();

					try {
						callManager.transfer(transferCall, uri);
					} catch (CallException ex) {
						Log2.inspect();
					}
				}
				
				// Cleared in every case, so a later number intent cannot transfer the same call
				// again.
				this.transferCall = null;
			}
		}

		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// With no calls left, back finishes the screen; otherwise the task moves to the background
		// and the calls keep running.
		if (getCallCount() <= 0) {
			finish();
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// The volume keys go to the call's volume controller, whose result becomes the return
		// value. The menu key is swallowed on key down and opens the options menu on key up. All
		// other keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			ret = volumeController.increaseVolume();
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			ret = volumeController.decreaseVolume();
			break;

		default:
			boolean menuKey;

			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				menuKey = true;
				break;
			default:
				menuKey = false;
			}

			if (!menuKey) {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		}

		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true; 

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			openOptionsMenu();
			break;

		default:
			ret = super.onKeyUp(keyCode, event); 
			break;
		}

		return ret;
	}
	
	// ------------------------------------------
	// CallManager
	// ------------------------------------------

	protected final CallManager getCallManager() {
		// These accessors read from callManager, so they need onCreate to have run; after
		// onDestroy the field is null.
		return callManager;
	}

	protected final int getCallCount() {
			return callManager.getCallCount();
	}

	protected final int getCallState() {
		return callManager.getCallState();
	}

	protected final boolean isCallActive() {
		return callManager.isCallActive();
	}
	
	protected final VolumeController getVolumeController() {
		return volumeController;
	}
	
	protected final SipCall getActiveCall() {
		return callManager.getActiveCall();
	}


	// ------------------------------------------
	// Call Commands
	// ------------------------------------------

	protected final void answerCall(SipCall call, boolean video) {
		// Answer and hang-up failures of any kind are logged and swallowed, so callers get no
		// signal that a command failed.
		try {
			callManager.answer(call, video);
		} catch (Exception ex) {
			Log2.inspect();
		}
	}

	protected final void hangupCall(SipCall call) {
		try {
			callManager.hangup(call);
		} catch (Exception ex) {
			Log2.inspect();
		}
	}
	
	// ------------------------------------------
	// Activity Launchers
	// ------------------------------------------
	
	protected final void openRestoreDialer() {
		// REORDER_TO_FRONT brings an existing dialer forward instead of stacking a new one.
		Intent intent = new Intent(this, DialerActivity.class)
			.setAction("ACTION_RESTORE")
			.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);
	}
	
	protected final void returnToDialerForTransfer(SipCall transferCall) {
		// Stored before the dialer opens, so onNewIntent can find the call when the number comes
		// back.
		this.transferCall = transferCall;
		
		Intent intent = new Intent(this, DialerActivity.class)
		.setAction("ACTION_GET_NUMBER")
		.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);
	}

	// ------------------------------------------
	// CallListener
	// ------------------------------------------

	protected void onOutgoingCall(SipCall call) {
		String message = "SipCallsManagerListener.onOutgoingCall: " + call;
		Log2.verify();
	}

	protected void onIncomingCall(SipCall call) {
		String message = "SipCallsManagerListener.onIncomingCall: " + call;
		Log2.verify();
	}
	
	protected void onCallRinging(SipCall call) {
		String message = "SipCallsManagerListener.onCallRinging: " + call;
		Log2.verify();
	}

	protected void onCallConfirmed(SipCall call) {
		String message = "SipCallsManagerListener.onCallConfirmed: " + call;
		Log2.verify();
	}

	protected void onCallEnded(SipCall call) {
		String message = "SipCallsManagerListener.onCallEnded: " + call;
		Log2.verify();
	}

	protected void onMediaStateChanged(SipCall call, int mediaState) {
		String message = "SipCallsManagerListener.onMediaStateChanged: " + call + " mediaState=" + mediaState;
		Log2.verify();
	}

	protected void onCallDTMF(SipCall call, String digits) {
		String message = "SipCallsManagerListener.onCallDTMF: " + call + " digits=" + digits;
		Log2.verify();
	}

	protected void onCallVideoMode(SipCall call, int videoMode) {
		String message = "SipCallsManagerListener.onCallVideoMode: " + call + " video=" + videoMode;
		Log2.verify();
	}

	protected void onActiveCallChanged(SipCall call) {
		String message = "SipCallsManagerListener.onActiveCallChanged: " + call;
		Log2.ping();
	}

	protected void onCallTransfer(SipCall call, SipUri to) {
		String message = "SipCallsManagerListener.onCallTransfer: " + call + " to " + to;
		Log2.ping();
	}

	protected void onCallTransferJoin(SipCall call1, SipCall call2) {
		String message = "SipCallsManagerListener.onCallTransfer: " + call1 + " and " + call2;
		Log2.ping();
	}

	protected void onConferenceStart(ConferenceCall conference) {
		String message = "SipCallsManagerListener.onConferenceStart: " + conference;
		Log2.ping();
	}

	protected void onConferenceEnd(ConferenceCall conference) {
		String message = "SipCallsManagerListener.onConferenceEnd: " + conference;
		Log2.ping();
	}

	// ------------------------------------------
	// Static
	// ------------------------------------------
	
	public static final boolean isCreated() {
		return created;
	}
	
	public static final boolean isPaused() {
		return paused;
	}

	// ------------------------------------------
	// OnClickListener stubs
	// ------------------------------------------

	public final void nop(View source) { }
}
