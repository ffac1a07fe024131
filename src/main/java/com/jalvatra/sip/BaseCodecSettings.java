package com.jalvatra.sip;

/**
 * Hands every codec's priority to the engine.
 */
public abstract class BaseCodecSettings {

	protected BaseCodecSettings() {
	}

	public abstract Codec[] getCodecs();

	public abstract void setCodecPriority(Codec codec);

	public void onRegistered(SipController manager) {
	}

	/** Released with the manager. */
	public void onReleased() {
	}

	public void applyCodecSettings() {
		Codec[] codecs = getCodecs();
		for (int i = 0; i < codecs.length; i++) {
			setCodecPriority(codecs[i]);
		}
	}
}
