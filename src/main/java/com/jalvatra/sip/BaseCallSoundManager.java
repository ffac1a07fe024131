package com.jalvatra.sip;

/**
 * Call audio controls plus the tones and ringing of calls. Released with the manager, which stops
 * every tone.
 */
public abstract class BaseCallSoundManager implements VolumeController {

	protected BaseCallSoundManager() {
	}

	public abstract void startRingtone();

	public abstract void stopRingtone();

	public abstract void startRingback();

	public abstract void stopRingback();

	public abstract void startDialing();

	public abstract void stopDialing();

	public abstract void playRingtoneOnce();

	public abstract boolean isEchoCancellationOn();

	public abstract boolean isVideoEnabled();

	public abstract void setVolume(int volume);

	public void onRegistered(SipController manager) {
	}

	public void onReleased() {
		stopRingtone();
		stopRingback();
		stopDialing();
	}
}
