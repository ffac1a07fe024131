/*
 * Supplies call audio for the SIP layer and forwards in-call audio settings to the SIP service.
 * Ringtone and ringback each run on their own RingtoneThread, and the dialing tone is a looping
 * MediaPlayer that reads a raw resource. Mute, speaker, volume, echo cancellation and video
 * queries go to the binder returned by SipManager.getServiceBinder. A query returns false when the
 * binder is missing or the call throws. Each start method builds its thread or player only while
 * the field is null, and the matching stop method clears the field, so a repeated start does
 * nothing until a stop.
 */
package com.valdadex.sip.sip;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.os.Vibrator;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.util.DeviceInfo;
import com.jalvatra.sip.BaseCallSoundManager;
import com.jalvatra.sip.SipController;
import com.jalvatra.util.Log2;

public final class CallSoundManager extends BaseCallSoundManager {

	/**
	 * These fields are package-visible because RingtoneThread reads context, audioManager and
	 * vibrator through its owner reference.
	 */
	protected Context context;
	protected AudioManager audioManager;
	protected Vibrator vibrator;
	protected RingtoneThread ringbackThread;
	protected RingtoneThread ringtoneThread;
	protected MediaPlayer dialingPlayer;
	
	/**
	 * The constructor is package-private; SipManager's constructor builds the single instance with
	 * its context.
	 */
	CallSoundManager(Context context) {

		super();
		this.context = context;
		
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public final boolean isMicMuted() {

		// While the service is not bound the binder is null, and this check makes the method
		// return false instead of calling through it.
		if (SipManager.getServiceBinder() != null) {
			try {
				return SipManager.getServiceBinder().isMuted();
			} catch (RemoteException e) {
				Log2.inspect();
			}
		}
		return false;
	}

	@Override
	public final boolean isSpeakerOn() {

		if (SipManager.getServiceBinder() != null) {
			try {
				return SipManager.getServiceBinder().isSpeakerEnabled();
			} catch (RemoteException e) {
				Log2.inspect();
			}
		}
		return false;
	}

	@Override
	public final void startRingtone() {

		// The null check keeps a second start during ringing from launching a second thread.
		if (ringtoneThread == null) {
			Uri uri = VippieApplication.getSettings().getRingtoneUri();
			// If the settings URI does not resolve, the thread falls back to the default ringtone;
			// a null URI gives vibration only.
			ringtoneThread = new RingtoneThread(this, uri);
			ringtoneThread.start();
		}
	}

	@Override
	public final void stopRingtone() {
		if (ringtoneThread != null) {
			// requestStop only clears the thread's flag; the thread stops the ringtone itself on
			// its next poll, up to about 100 ms later.
			ringtoneThread.requestStop();
			ringtoneThread = null;
		}
	}

	@Override
	public final synchronized void startRingback() {

		if (ringbackThread == null) {
			// The null URI means the ringback thread plays no sound and only runs the vibration
			// pattern when the phone is not in silent mode.
			ringbackThread = new RingtoneThread(this, null);
			ringbackThread.start();
		}
	}

	@Override
	public final synchronized void stopRingback() {

		if (ringbackThread != null) {
			ringbackThread.requestStop();
			ringbackThread = null;
		}
	}

	@Override
	public final synchronized void startDialing() {
		Log2.check();
		if (dialingPlayer == null) {
			dialingPlayer = new MediaPlayer();
			// The dialing tone is routed to the voice-call stream rather than the music stream.
			dialingPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			try {
				AssetFileDescriptor fd =
						VippieApplication.getAppContext().getResources().openRawResourceFd(R.raw.dialing);
				// The raw resource lies inside the APK, so the offset and declared length limit
				// playback to that resource's bytes.
				dialingPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
				// MediaPlayer no longer needs the descriptor once setDataSource has returned, so
				// it is closed here.
				fd.close();
				dialingPlayer.prepare();
				dialingPlayer.setVolume(.8f, .8f);
			} catch (Exception e) {
				Log2.inspect();
			}
			dialingPlayer.setLooping(true);
			dialingPlayer.start();
		}
	}

	@Override
	public final synchronized void stopDialing() {

		Log2.check();
		if (dialingPlayer != null) {
			try {
				// After release the player cannot be reused, so the field is nulled and the next
				// startDialing builds a new one.
				dialingPlayer.stop();
				dialingPlayer.release();
				dialingPlayer = null;
			}
			catch (Exception e){}
		}
	}

	@Override
	public final void playRingtoneOnce() {
		// A null notification URI plays nothing; an unresolvable URI falls back to the default
		// notification sound.
		Uri u = VippieApplication.getSettings().getNotificationUri();
		Ringtone r = null;
		if (u != null) {
			r = RingtoneManager.getRingtone(context, u);
			if (r == null) r = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		if (r != null) r.play();
	}

	@Override
	public final void setMicMuted(boolean mute) {

		try {
			// There is no null check here; when the binder is unbound, the resulting
			// NullPointerException is caught by the general catch.
			SipManager.getServiceBinder().setMute(mute);
		} catch (Exception e) {
			Log2.inspect();
		}
	}
	
	@Override
	public final boolean isEchoCancellationOn() {

		// The method returns false when the binder is null or the remote call fails.
		boolean on = false;

		try {
			on = SipManager.getServiceBinder().isEchoCancellationOn();
		} catch (Exception e) {
		}

		return on;
	}

	@Override
	public final void setSpeakerOn(boolean speaker) {

		try {
			SipManager.getServiceBinder().setSpeaker(speaker);
		} catch (Exception e) {
			Log2.inspect();			
		}
	}

	@Override
	public final boolean isVideoEnabled() {

		boolean result = false;

		try {
			result = SipManager.getServiceBinder().isVideoEnabled();
		} catch (Exception e) {
		}

		return result;
	}

	@Override
	public final void setVolume(int volume) {

		try {
			SipManager.getServiceBinder().setVolume(volume);
		} catch (Exception e) {
			Log2.inspect();
		}
	}
	
	@Override
	public final boolean increaseVolume() {

		boolean result = false;

		try {
			result = SipManager.getServiceBinder().increaseVolume();
		} catch (Exception e) {
			Log2.inspect();
		}

		return result;
	}

	@Override
	public final boolean decreaseVolume() {

		boolean result = false;

		try {
			result = SipManager.getServiceBinder().decreaseVolume();
		} catch (Exception e) {
			Log2.inspect();
		}

		return result;
	}

	@Override
	public final void setEchoCancellation(int tail) {

		try {
			SipManager.getServiceBinder().setEchoCancellation(tail);
		} catch (Exception e) {
			Log2.inspect();
		}
	}

	@Override
	public final void onRegistered(SipController sipService) {

		super.onRegistered(sipService);

	}

	@Override
	public final void onReleased() {
		
		super.onReleased();
	}
}
