package com.valdadex.sip.util;

import android.util.Log;

import com.jalvatra.util.Logger;

/**
 * Routes Logger calls to Android's Log under the tag "Vippie": debug messages at warning level
 * through Log.w, errors through Log.e, each with an optional throwable.
 */
public final class VippieLogger implements Logger {

	@Override
	public final void logDebug(final String message) {
		Log.w("Vippie", message);
	}

	@Override
	public final void logDebug(final String message, final Throwable tr) {
		Log.w("Vippie", message, tr);
	}

	@Override
	public final void logError(final String message) {
		Log.e("Vippie", message);
	}

	@Override
	public final void logError(final String message, final Throwable tr) {
		Log.e("Vippie", message, tr);
	}
}
