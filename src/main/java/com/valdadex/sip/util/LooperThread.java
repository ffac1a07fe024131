package com.valdadex.sip.util;

import android.os.Looper;

/**
 * Thread that prepares a Looper, publishes it under its own lock and then loops; awaitLooper
 * blocks until it is published and returns null if interrupted first.
 */
final class LooperThread extends Thread {

	Looper looper;

	private LooperThread() {
	}

	LooperThread(final byte marker) {
		this();
	}

	@Override
	public final void run() {
		Looper.prepare();
		synchronized (this) {
			looper = Looper.myLooper();
			notifyAll();
		}
		Looper.loop();
	}

	public final synchronized Looper awaitLooper() {
		try {
			while (looper == null) {
				wait();
			}
		}
		catch (InterruptedException e) {
		}
		return looper;
	}
}
