package com.jalvatra.sip;

/**
 * A codec of the engine. Type 0 audio, 1 video. A disabled codec has priority 0, which the
 * engine takes as switched off.
 */
public final class Codec {

	private final String name;
	private final int priority;
	private boolean enabled;

	public Codec(String name, int priority, int type) {
		this.name = name;
		this.priority = priority;
	}

	public final String getName() {
		return name;
	}

	public final int getPriority() {
		return enabled ? priority : 0;
	}

	/** No codec of this engine is locked. */
	public final boolean isLocked() {
		return false;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
