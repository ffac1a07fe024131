/*
 * Output interface for debug and error lines, each with an optional throwable.
 */
package com.jalvatra.util;

/**
 * Where Log2 writes to.
 */
public interface Logger {

	void logDebug(String message);

	void logDebug(String message, Throwable throwable);

	void logError(String message);

	void logError(String message, Throwable throwable);
}
