package com.jalvatra.callslog;

import com.jalvatra.util.Uri;

import java.util.Date;

/**
 * The calls log.
 */
public interface CallsLogProvider {

	/**
	 * Types: 0 incoming, 1 outgoing, 2 missed; the duration in seconds.
	 */
	void addEntry(Uri uri, int type, long duration, Date date);

	/**
	 * Newest first.
	 */
	CallLogEntry[] getEntries();
}
