package com.jalvatra.sip;

/**
 * Microphone, speaker and volume of the call audio.
 */
public interface VolumeController {

	public boolean isMicMuted();

	public void setMicMuted(boolean mute);

	public boolean isSpeakerOn();

	public void setSpeakerOn(boolean speaker);

	public boolean increaseVolume();

	public boolean decreaseVolume();

	public void setEchoCancellation(int tail);
}
