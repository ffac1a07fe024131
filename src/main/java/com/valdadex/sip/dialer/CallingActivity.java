package com.valdadex.sip.dialer;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.dialer.widget.AudioContent;
import com.valdadex.sip.dialer.widget.CallsList;
import com.valdadex.sip.dialer.widget.CallsListener;
import com.valdadex.sip.dialer.widget.Dialpad;
import com.valdadex.sip.dialer.widget.VideoContent;
import com.valdadex.sip.messages.MessagesActivity;
import com.valdadex.sip.services.registration.RegistrationManager;
import com.valdadex.sip.util.DeviceInfo;
import com.valdadex.sip.util.NotificationHelper;
import com.valdadex.sip.widget.BottomBar;
import com.valdadex.sip.widget.BottomBarListener;
import com.valdadex.sip.widget.Button;
import com.jalvatra.config.SerialChecker;
import com.jalvatra.sip.CallManager;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipCall;
import com.jalvatra.sip.VolumeController;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

import java.util.List;

/**
 * Activity displayed when call has been launched. It shows all options needed when in call.
 */
public class CallingActivity extends BaseCallingActivity implements BottomBarListener {
	
	/** Id of buttons in bottom bar. */
	private static final int[] buttonIds = {
		R.id.btn_calling_dialpad,
		R.id.btn_calling_accept,
		R.id.btn_calling_accept_video,
		R.id.btn_calling_endcall,
		R.id.btn_calling_more,
	};
	
	/** Activity internal handler messages. */
	static final int					MSG_REMOVE_CALL					= 1;
	
	/** Callback handler. */
	private Handler 					handler 						= new CallingHandler(this);
	
	/** Dtmf listener of dialpad. */
	private CallingDtmfListener 		dialpadListener 				= new CallingDtmfListener(this, (byte) 0);
	
	/** CallsList widget listener. */
	private CallsListener 				callsListListener 				= new CallingWidgetListener(this, (byte) 0);
	
	/** Fade in animation. */
	private Animation					fadeInAnimation;
	
	/** Fade out animation. */
	private Animation					fadeOutAnimation;
	
	/** DTMF dialpad. */
	private Dialpad						dialpad;
	
	/** Bottom bar itself. */
	private BottomBar					bottomBar;
	
	/** Widget keeping list of currently running calls. */
	private CallsList					callsList;
	
	/** Application menu */
	private Menu 						menu;
	
	/** Buttons in bottom bar. */
	private Button						dialpadButton;
	private Button						acceptButton;
	private Button						acceptVideoButton;
	private Button						endCallButton;
	private Button						moreButton;
	
	/** Audio Call info widget. */
	private AudioContent				audioContent;
	
	/** Video Call info widget. */
	private VideoContent				videoContent;
	
	/** Keyguard used when in call. */
	private KeyguardManager.KeyguardLock 	keyguardLock;
	
	/**
	 * Create calling activity.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calling);
        fadeInAnimation 			= AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnimation 			= AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        bottomBar					= (BottomBar) findViewById(R.id.calling_bottom_bar);
        bottomBar.setListener(this);
        dialpad 					= (Dialpad) findViewById(R.id.calling_dialpad);
        dialpad.showDigitsOnly();
        dialpad.setDialpadListener(dialpadListener);
        callsList 					= (CallsList) findViewById(R.id.calling_callslist);
        callsList.setListener(callsListListener);
        audioContent				= (AudioContent) findViewById(R.id.calling_content);
        videoContent				= (VideoContent) findViewById(R.id.calling_content_video);
        // restore active calls
        CallManager s = getCallManager();
        // Every call already in the session is added, so reopening the activity during calls shows
        // them all at once.
        int cnt = s.getCallCount();
        for (int i = 0; i < cnt; i++) {
        	SipCall call = s.getCall(i);
        	callsList.addCall(call);
        }
        // disable keyguard
        KeyguardManager k = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard stays disabled for the whole life of the activity and is re-enabled only in
        // onDestroy.
        keyguardLock = k.newKeyguardLock("CallingActivity");
        keyguardLock.disableKeyguard();
        // show notification
        NotificationHelper.showCallingNotification(getApplicationContext());   
    }
    
    /**
     * Start activity and make sure bottom bar, menu and call list are up to date.
     */
    @Override
	protected void onStart() {
		// Buttons, list and content are rebuilt from the current session each time the activity
		// becomes visible, instead of relying on earlier callbacks.
		super.onStart();
        // sanity check .. make sure the buttons are fine
        updateButtons();
        // update callslist items
        callsList.refreshList();
        // update content view
		updateContentView(getActiveCall());
	}
    
    /**
     * Resume activity and make sure dtmf controls are up to date.
     */
    @Override
	protected void onResume() {
		super.onResume();
    	// Read on every resume, so changes to dialpad vibration or sound apply on return to this
    	// screen.
    	SerialChecker settings = VippieApplication.getSettings();
        dialpad.setVibrationEnabled(settings.isDialpadVibrationEnabled());
        dialpad.setSoundEnabled(settings.isDialpadSoundEnabled());
	}

	/**
     * Destroy activity and make sure to enable keyguard again. 
     */
    @Override
	protected void onDestroy() {
    	// remove message that could be in a queue
    	handler.removeMessages(MSG_REMOVE_CALL);
    	// Pending MSG_REMOVE_CALL messages are removed before the handler reference is dropped, so
    	// none is handled after destroy.
    	handler = null;
    	// remove listeners
    	callsList.setListener(null);
    	callsList = null;
    	callsListListener = null;
    	dialpadListener = null;
    	bottomBar.setListener(null);
    	bottomBar = null;
    	fadeInAnimation = null;
    	fadeOutAnimation = null;
    	audioContent = null;
    	videoContent = null;
    	dialpadButton = null;
    	acceptButton = null;
    	acceptVideoButton = null;
    	endCallButton = null;
    	moreButton = null;
    	// enable keyguard
    	keyguardLock.reenableKeyguard();
    	// show registration notifications
        NotificationHelper.showRegistrationNotification(getApplicationContext());
		// When there is no registration manager, restore is skipped and only the notification is
		// shown.
		RegistrationManager r = VippieApplication.getServices().getRegistrationManager();
		if (r != null) {
			VippieApplication.getSettings().getUserName();
			VippieApplication.getSettings().getPassword();
			r.register();
		}
    	// The superclass is destroyed last, after the listeners are detached and the keyguard is
    	// re-enabled.
    	super.onDestroy();
    }
    
	/**
	 * Create menu.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calling, menu);
        DeviceInfo.supportsSpeaker();
        // Kept so that call callbacks can update items later; it stays null until the menu is
        // first created, and updateMenu returns early until then.
        this.menu = menu;
        return true;
    }
	
	/** Update menu items. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items are recomputed each time the menu opens, so they match the active call at that
		// moment.
		this.menu = menu;
		updateMenu(getActiveCall());
		return super.onPrepareOptionsMenu(menu);
	}

	/**
     * Called to process menu item selections.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        switch(item.getItemId()) {
        case R.id.calling_menu_mute:
        	// mute / unmute
        	VolumeController audio = getVolumeController();
        	// The item is redrawn afterwards so that its icon and title offer the opposite action.
        	audio.setMicMuted(!audio.isMicMuted());
        	updateMuteItem(getActiveCall());
        	break;
        case R.id.calling_menu_hold:
        	// Any exception, including having no active call, is logged and the action is dropped.
        	try {
	        	CallManager s = getCallManager();
	        	SipCall c = s.getActiveCall();
	        	// toggle hold state
	        	s.setHold(c, !c.isOnHold());
        	} catch (Exception e) {
				Log2.inspect();
			}
        	break;
        case R.id.calling_menu_speaker:
        	// toggle speaker on/off
        	VolumeController a = getVolumeController();
        	a.setSpeakerOn(!a.isSpeakerOn());
        	// update menu
        	updateSpeakerItem(getActiveCall());
        	break;
        case R.id.calling_menu_addcall:
        	// restore dialer
        	openRestoreDialer();
        	break;
        case R.id.calling_menu_transfer:
        	try {
        		// Two selected calls are joined. One selected call goes to the dialer to pick a
        		// target. With none selected the active call goes to the dialer. With three or
        		// more nothing happens, and updateMenu hides the item in that case.
        		List<SipCall> selectedCalls = callsList.getSelectedCalls();
	        	if (selectedCalls.size() == 2) {
	        		// transfer
	        		SipCall first = selectedCalls.get(0);
	        		SipCall second = selectedCalls.get(1);
	        		Log2.logDebug("CallingActivity: transfering calls: " + first.getRemoteUri() + " and " + second.getRemoteUri());
	        		getCallManager().transfer(first, second);
	        	} else if (selectedCalls.size() == 1) {
	        		SipCall call = selectedCalls.get(0);
	        		returnToDialerForTransfer(call);
	        	} else if (callsList.countSelected() == 0) {
	        		// none selected .. transfer the active call
	        		SipCall active = getCallManager().getActiveCall();
	        		returnToDialerForTransfer(active);
	        	}
        	} catch (Exception e) {
        		Log2.inspect();
        	}
        	break;
        case R.id.calling_menu_conference:
        	try {
	        	SipCall call = getCallManager().getActiveCall();
	        	// An active conference is ended. Otherwise more than one selected active call
	        	// starts a conference of those calls, and anything else joins all calls.
	        	if (call.isConference()) {
	        		// end conference
	        		getCallManager().endConference((ConferenceCall) call);
	        	} else if (callsList.countSelectedActiveCalls() > 1) {
	        		// we have selected active calls
	        		getCallManager().startConference(callsList.getSelectedActiveCalls());
	        	} else {
	        		// no call is selected .. confer all calls
	        		getCallManager().conferenceAll();
	        	}
        	} catch (Exception e) {
				Log2.inspect();
			}
        	break;
        case R.id.calling_menu_chat:
        	// launch messages activity with active call address
        	Intent i = new Intent(this, MessagesActivity.class);
        	// add argument
        	i.putExtra("EXTRA_ADDRESS", getActiveCall().getRemoteUri().toString());
        	// launch
        	startActivity(i);
        	break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

	/**
	 * Called when bottom bar with all custom buttons is inflated and ready to be used..
	 */
	@Override
	public final void onBottomBarInflated(BottomBar bottomBar) {
		// Looked up in the bottom bar, not in the activity. The ids must match buttonIds, and
		// these fields stay null until this runs.
		dialpadButton		= (Button) bottomBar.findViewById(R.id.btn_calling_dialpad);
		acceptButton		= (Button) bottomBar.findViewById(R.id.btn_calling_accept);
		acceptVideoButton	= (Button) bottomBar.findViewById(R.id.btn_calling_accept_video);
		endCallButton		= (Button) bottomBar.findViewById(R.id.btn_calling_endcall);
		moreButton			= (Button) bottomBar.findViewById(R.id.btn_calling_more);
	}

	/**
	 * Called when Button has been clicked.
	 */
	@Override
	public final void onButtonClicked(Button button) {
		switch (button.getId()) {
		case R.id.btn_calling_dialpad:
			// When the dialpad is visible, hideDialpad(true) hides it with a fade out.
			// Otherwise it fades in and the button icon changes to the hide icon.
			if (isDialpadVisible()) {
				hideDialpad(true);
			} else if (!isDialpadVisible()) {
				dialpad.setVisibility(View.VISIBLE);
				dialpad.startAnimation(fadeInAnimation);
				dialpadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_dialer_hide, 0, 0, 0);
			}
			break;
		case R.id.btn_calling_accept:
			// audio call
			answerCall(getActiveCall(), false);
			break;
		case R.id.btn_calling_accept_video:
			// video call
			answerCall(getActiveCall(), true);
			break;
		case R.id.btn_calling_endcall:
			// hangup
			hangupCall(getActiveCall());
			hideDialpad(false);
			break;
		case R.id.btn_calling_more:
			openOptionsMenu();
			break;
		default:break;
		}
	}

	@Override
	public final int getLayoutId() {
		// Layout inflated into the bottom bar. buttonIds lists the buttons it has to contain.
		return R.layout.bottom_bar_calling;
	}

	@Override
	public final int[] getButtonIds() {
		return buttonIds;
	}

	/**
	 * Call outgoing.
	 */
	@Override
    protected final void onOutgoingCall(SipCall call) {
    	super.onOutgoingCall(call);
    	// Adds the call to the list and refreshes it.
    	addToCallsList(call);
    	updateButtons();
    	// Menu and content follow only the active call. For other calls the change shows only in
    	// the list and the buttons.
    	if (getActiveCall() == call) {
    		updateMenu(call);
    		updateContentView(call);
    	}
	}

	/**
	 * Call incoming.
	 */
	@Override
    protected final void onIncomingCall(SipCall call) {
    	super.onIncomingCall(call);
    	addToCallsList(call);
    	updateButtons();
    	if (getActiveCall() == call) {
    		updateMenu(call);
    		updateContentView(call);
    	}
    }
    
    /**
     * Call ringing.
     */
    @Override
    protected final void onCallRinging(SipCall call) {
    	super.onCallRinging(call);
    	callsList.refreshList();
     	updateButtons();
    	if (getActiveCall() == call) {
    		updateMenu(call);
    	}
    }
    
    /**
     * Call confirmed.
     */
    @Override
    protected final void onCallConfirmed(SipCall call) {
    	super.onCallConfirmed(call);
    	callsList.refreshList();
    	updateButtons();
    	if (getActiveCall() == call) {
    		updateContentView(call);
    		updateMenu(call);
    	}
    }
    
    /**
     * Call ended.
     */
    @Override
    protected final void onCallEnded(SipCall call) {
    	super.onCallEnded(call);
    	// add call to callslist so its displayed ended
    	if (call.isVisibleInList()) {
    		// Calls for which isVisibleInList is false are not added to the list.
    		callsList.addCall(call);
    	}
    	// an empty conference is removed at once, other calls after a delay
    	if (call.isConference()) {
    		if (((ConferenceCall) call).getCallCount() == 0) {
    			removeCall(call);
    		} else {
    			// The call is the message object. 3000 ms leaves the ended call shown for about
    			// three seconds before it is removed.
    			handler.sendMessageDelayed(handler.obtainMessage(MSG_REMOVE_CALL, call), 3000);
    		}
    	} else {
    		handler.sendMessageDelayed(handler.obtainMessage(MSG_REMOVE_CALL, call), 3000);
    	}
    	callsList.refreshList();
    	updateButtons();
    	// When the last call ends, content and menu are reset even if it was not the active call.
    	// Audio content is cleared after updateContentView, because that method sets the call
    	// again.
    	if (getActiveCall() == call || getCallCount() == 0) {
    		updateContentView(call);
    		updateMenu(call);
    		audioContent.setCall(null);
    		videoContent.setCall(null);
    	}
    }
    
    /**
     * Media state changed.
     */
    @Override
    protected final void onMediaStateChanged(SipCall call, int mediaState) {
    	super.onMediaStateChanged(call, mediaState);
    	if (getActiveCall() == call) {
    		updateHoldItem(call);
    		updateContentView(call);
    	}
    	callsList.refreshList();
    	
    }

	/**
	 * Call DTMF callback.
	 */
	@Override
    protected final void onCallDTMF(SipCall call, String dtmf) {
		super.onCallDTMF(call, dtmf);
    }

	/**
	 * On call video mode callback.
	 */
	@Override
	protected final void onCallVideoMode(SipCall call, int mode) {
		super.onCallVideoMode(call, mode);
		// Only acts while the video view is shown for the active call.
		if (call == getActiveCall() && videoContent.getVisibility() == View.VISIBLE) {
			updateContentView(call);
		}
	}

	/**
     * Active call changed.
     */
    @Override
    protected final void onActiveCallChanged(SipCall call) {
    	super.onActiveCallChanged(call);
    	updateMenu(call);
    	updateContentView(call);
    }
    
    /**
     * Call transfer callback.
     */
	@Override
	protected final void onCallTransfer(SipCall call, SipUri uri) {
		super.onCallTransfer(call, uri);
		// end call
		try {
			// After a transfer this side's leg is hung up. A failure is only logged.
			getCallManager().hangup(call);
		} catch (Exception e) {
			Log2.inspect();
		}
	}
	
	/**
	 * On call transfer join callback.
	 */
	@Override
	protected final void onCallTransferJoin(SipCall call, SipCall target) {
		super.onCallTransferJoin(call, target);
	}

	/**
	 * Conference start.
	 */
	@Override
	protected final void onConferenceStart(ConferenceCall conference) {
		super.onConferenceStart(conference);
		// hide calls from list
		int cnt = conference.getCallCount();
		for (int i = 0; i < cnt; i++) {
			callsList.removeCall(conference.getCall(i));
		}
		// show conference in list
		callsList.addCall(conference);
		// refresh list display
		callsList.refreshList();
	}

	/**
	 * Conference end.
	 */
	@Override
	protected final void onConferenceEnd(ConferenceCall conference) {
		super.onConferenceEnd(conference);
		// show calls list and remove conference call
		int cnt = conference.getCallCount();
		callsList.removeCall(conference);
		for (int i = 0; i < cnt; i++) {
			callsList.addCall(conference.getCall(i));
		}
		// refresh
		callsList.refreshList();
	}

	/**
	 * Check dialpad visibility.
	 * 
	 * @return true if dialpad visible, false otherwise.
	 */
	private boolean isDialpadVisible() {
		return dialpad.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hide dialpad if it is visible.
	 * 
	 * @param animate true to animate hiding.
	 */
	private void hideDialpad(boolean animate) {
		// Does nothing when the dialpad is already hidden. The fade out is started before the view
		// is set to GONE.
		if (isDialpadVisible()) {
			if (animate) {
				dialpad.startAnimation(fadeOutAnimation);
			}
			dialpad.setVisibility(View.GONE);
			dialpadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_dialer_show, 0, 0, 0);
		}
	}

	/**
	 * Toggle hold state for given sip call.
	 * 
	 * @param call The call to toggle hold state.
	 */
	protected final void toggleHold(SipCall call) {
		try {
        	CallManager s = getCallManager();
        	// With more than one call, choosing a call makes it the active one instead of toggling
        	// hold.
        	if (s.getCallCount() > 1) {
        		// toggle active call
        		s.setActiveCall(call);
        	} else {
	        	// toggle hold state
	        	s.setHold(call, !call.isOnHold());
        	}
        	updateButtons();
    	} catch (Exception e) {
			Log2.inspect();
		}
	}
	
	/**
	 * Intentionally empty.
	 */
	protected static void noOp() {
	}

	/**
	 * Update menu items for given active sip call.
	 * 
	 * @param activeCall The active call.
	 */
	private void updateMenu(SipCall activeCall) {
		// make sure menu exists
		if (menu == null) {
			// Until onCreateOptionsMenu has run, updateMenu does nothing.
			return;
		}
		// add call
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.calling_menu_addcall);
			if (item != null) {
				if (isCallActive()) {
					item.setVisible(true);
				} else {
					item.setVisible(false);
				}
			}	
		}
		// speaker
		updateSpeakerItem(activeCall);
		// mute
		updateMuteItem(activeCall);
		// hold
		updateHoldItem(activeCall);
		// transfer
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.calling_menu_transfer);
			if (item != null) {
				// Hidden with no active call, for a conference, or with no calls. Two selected
				// calls use the transfer2 icon, one or none the plain icon, and three or more hide
				// it.
				if (activeCall == null || activeCall.isConference() || getCallCount() <= 0) {
					item.setVisible(false);
				} else {
					int selectedCount = callsList.countSelected();
					if (selectedCount == 2) {
						// transfer selected calls
						item.setIcon(R.drawable.ic_menu_transfer2);
						item.setVisible(true);
					} else if (selectedCount <= 1) {
						// transfer active call or selected one
						item.setIcon(R.drawable.ic_menu_transfer);
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
				}
			}
		}
		// conference
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.calling_menu_conference);
			if (item != null) {
				// The start-conference form is checked first, so it wins over the end form when
				// both conditions hold.
				if (activeCall != null && (callsList.countSelectedActiveCalls() > 1 ||
						(callsList.countSelected() == 0 && getCallCount() > 1))) {
					item.setIcon(R.drawable.ic_menu_conference);
					item.setTitle(R.string.menu_conference);
					item.setVisible(true);
				} else if (activeCall != null && activeCall.isConference()) {
					item.setIcon(R.drawable.ic_menu_conference_end);
					item.setTitle(R.string.menu_conference_end);
					item.setVisible(true);
				} else {
					item.setVisible(false);
				}
			}
		}
		// chat
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.calling_menu_chat);
			if (item != null) {
				if (activeCall != null) {
					if (activeCall.isConference()) {
						item.setVisible(false);
					} else {
						item.setVisible(true);
					}
				} else {
					item.setVisible(false);
				}
			}
		}
	}
	
	/**
	 * Update speaker item for given active call.
	 * 
	 * @param activeCall The active sip call.
	 */
	private void updateSpeakerItem(SipCall activeCall) {
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.calling_menu_speaker);
			if (item != null) {
				// Hidden until the call is connected. Icon and title name the action a tap
				// performs, so "speaker off" is shown while the speaker is on.
				if (activeCall == null || !activeCall.isConnected()) {
					item.setVisible(false);
				} else {
					VolumeController a = getVolumeController();
					item.setIcon(a.isSpeakerOn() ? R.drawable.ic_menu_speaker_off : R.drawable.ic_menu_speaker_on);
					item.setTitle(a.isSpeakerOn() ? R.string.menu_speaker_off : R.string.menu_speaker_on);
					item.setVisible(true);
				}
			}
		}
	}
	
	/**
	 * Update mute item for given sip call.
	 * 
	 * @param activeCall The active sip call.
	 */
	private void updateMuteItem(SipCall activeCall) {
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.calling_menu_mute);
			if (item != null) {
				if (activeCall == null || !activeCall.isConnected()) {
					item.setVisible(false);
				} else {
					VolumeController a = getVolumeController();
					item.setIcon(a.isMicMuted() ? R.drawable.ic_menu_unmute : R.drawable.ic_menu_mute);
					item.setTitle(a.isMicMuted() ? R.string.menu_unmute : R.string.menu_mute);
					item.setVisible(true);
				}
			}
		}
	}
	
	/**
	 * Update hold item for given sip call.
	 * 
	 * @param activeCall The active sip call.
	 */
	private void updateHoldItem(SipCall activeCall) {
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.calling_menu_hold);
			if (item != null) {
				// Hold is never offered for a conference.
				if (activeCall == null || !activeCall.isConnected() || activeCall.isConference()) {
					item.setVisible(false);
				} else {
					item.setIcon(activeCall.isOnHold() ? R.drawable.ic_menu_unhold : R.drawable.ic_menu_hold);
					item.setTitle(activeCall.isOnHold() ? R.string.menu_unhold : R.string.menu_hold);
					item.setVisible(true);
				}
			}
		}
	}

	/**
	 * Update call info content view. Select proper audio or video layout to show.
	 * 
	 * @param activeCall The active sip call.
	 */
	private void updateContentView(SipCall activeCall) {
		// set call on audio view
		audioContent.setCall(activeCall);
		// set call on video view
		videoContent.setCall(activeCall);
		// select proper view
		if (activeCall != null && activeCall.isVideo()) {
			// video call
			if (!activeCall.isConnected() || 
					activeCall.isOnHold() || 
					activeCall.isRemoteHold()) {
				// we cant see anything
				hideVideo();
				showAudio();
				audioContent.updateView();
			} else {
				// we can see video
				if (audioContent.getVisibility() == View.VISIBLE) {
					// The visibility checks avoid setting a state the view already has.
					audioContent.setVisibility(View.GONE);
				}
				if (videoContent.getVisibility() == View.GONE) {
					videoContent.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// just show audio call
			hideVideo();
			showAudio();
			audioContent.updateView();
		}
	}
	
	/**
	 * Hide video view.
	 */
	private void hideVideo() {
		if (videoContent.getVisibility() == View.VISIBLE) {
			videoContent.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Show audio view.
	 */
	private void showAudio() {
		if (audioContent.getVisibility() == View.GONE) {
			audioContent.setVisibility(View.VISIBLE);
		}
	}
		
	/**
	 * Update buttons for the active sip call.
	 */
	private void updateButtons() {
		// make sure active call exists
		SipCall active = getActiveCall();
		// With no active call the normal layout is shown with end call disabled.
		if (active == null) {
			setCallButtonsEnabled(false);
			return;
		}
		// make sure view is up to date
		if (active.isIncoming()) {
			// An incoming call shows accept. Video accept appears only for a video call while
			// exactly one call is active.
			boolean showAcceptVideo = false;
			if (active.isVideo()) {
				// check if active calls == 1
				showAcceptVideo = getCallManager().getActiveCallCount() == 1;
			}
			dialpadButton.setVisibility(View.GONE);
			acceptButton.setVisibility(View.VISIBLE);
			acceptVideoButton.setVisibility(showAcceptVideo ? View.VISIBLE : View.GONE);
			endCallButton.setVisibility(View.VISIBLE);
			endCallButton.setEnabled(true);
			moreButton.setVisibility(View.GONE);
		} else {
			// check if we can enable 
			boolean lastCallEnded = false;
			// End call is disabled only when there is a single call and its state is 5. In every
			// other case it is enabled.
			if (getCallManager().getCallCount() == 1 &&
				active.getState() == 5) {
				lastCallEnded = true;
			}
			if (!lastCallEnded) {
				setCallButtonsEnabled(true);
			} else {
				setCallButtonsEnabled(false);
			}
		}
	}
	
	/**
	 * Set enabled state for buttons in bottom bar.
	 * 
	 * @param enabled The boolean flag to enable buttons.
	 */
	private void setCallButtonsEnabled(boolean enabled) {
		// Only the end call button depends on the flag. The other buttons get the same visibility
		// either way.
		dialpadButton.setVisibility(View.VISIBLE);
		acceptButton.setVisibility(View.GONE);
		acceptVideoButton.setVisibility(View.GONE);
		endCallButton.setVisibility(View.VISIBLE);
		endCallButton.setEnabled(enabled);
		moreButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Add given call to calls list and refresh it.
	 */
	private void addToCallsList(SipCall call) {
		callsList.addCall(call);
		callsList.refreshList();
	}
	
	/**
	 * Remove given sip call from calls list.
	 * 
	 * @param call The call to remove.
	 */
	final void removeCall(SipCall call) {
		callsList.removeCall(call);
		callsList.refreshList();
		// check if we are done
    	if (callsList.getCallCount() == 0) {
    		// The activity closes once the last call has left the list.
    		finish();
    	}
    }
}
