package com.valdadex.sip.util;

import android.os.Looper;

/**
 * Creates a single Looper reference and makes it available for use.
 */
public final class LooperHolder {

	/**
	 * The first call starts the thread. Every call blocks until its Looper exists and then returns
	 * that same Looper.
	 */
	public final synchronized Looper getLooper() {
		if (looperThread == null) {
			looperThread = new LooperThread((byte) 0);
			looperThread.start();
		}
		return looperThread.awaitLooper();
	}

	LooperThread looperThread;
}
