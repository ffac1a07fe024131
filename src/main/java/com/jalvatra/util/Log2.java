package com.jalvatra.util;

public final class Log2 {

	/**
	 * While null, every log call is a no-op.
	 */
	private static Logger logger = null;

	/**
	 * Passing null turns all logging off.
	 */
	public static final void setLogger(Logger logger) {
		Log2.logger = logger;
	}

	public static final void logDebug(String msg) {
		if (logger != null)
			logger.logDebug(msg);
	}

	public static final void logDebug(String msg, Throwable throwable) {
		if (logger != null)
			logger.logDebug(msg, throwable);
	}

	public static final void logError(String msg) {
		if (logger != null)
			logger.logError(msg);
	}

	// Trace hook: only reads the logger, logs nothing.
	public static final void ping() {
		if (logger != null) {
			Logger current = logger;
		}
	}

	// Trace hook: only reads the logger, logs nothing.
	public static final void check() {
		if (logger != null) {
			Logger current = logger;
		}
	}

	// Trace hook: only reads the logger, logs nothing.
	public static final void verify() {
		if (logger != null) {
			Logger current = logger;
		}
	}

	public static final void logError(String s, Throwable throwable) {
		if (logger != null)
			logger.logError(s, throwable);
	}

	// Trace hook: only reads the logger, logs nothing.
	public static final void probe() {
		if (logger != null) {
			Logger current = logger;
		}
	}

	// Trace hook: only reads the logger, logs nothing.
	public static final void inspect() {
		if (logger != null) {
			Logger current = logger;
		}
	}
}
