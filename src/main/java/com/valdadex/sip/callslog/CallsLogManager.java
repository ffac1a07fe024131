/*
 * A lazily created singleton that writes call records to the calllog table through
 * DatabaseHelper's shared database. It reads back number and type, newest first.
 */
package com.valdadex.sip.callslog;

import android.content.ContentValues;
import android.database.Cursor;

import com.valdadex.sip.DatabaseHelper;
import com.jalvatra.callslog.CallLogEntry;
import com.jalvatra.callslog.CallsLogProvider;
import com.jalvatra.util.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The calls log in the calllog table.
 */
public final class CallsLogManager implements CallsLogProvider {

	private static CallsLogManager instance;

	private CallsLogManager() {
	}

	/**
	 * Synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized CallsLogManager getInstance() {
		if (instance == null) {
			instance = new CallsLogManager();
		}
		return instance;
	}

	@Override
	public final void addEntry(Uri uri, int type, long duration, Date date) {
		ContentValues values = new ContentValues();
		// Stores the URI's short string; a null uri fails here.
		values.put("number", uri.toShortString());
		values.put("type", type);
		values.put("duration", duration);
		// Same text format as the messages dates, so ordering by the column is chronological.
		values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
		DatabaseHelper.getDatabase().insert("calllog", null, values);
	}

	@Override
	public final CallLogEntry[] getEntries() {
		Cursor cursor = DatabaseHelper.getDatabase().query("calllog", new String[] { "number", "type" },
				null, null, null, null, "date desc");
		// The array is sized from the row count, so each row fills one slot; an empty table gives
		// an empty array, not null.
		CallLogEntry[] entries = new CallLogEntry[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			entries[i] = new CallLogEntry(cursor.getString(0), cursor.getInt(1));
		}
		cursor.close();
		return entries;
	}
}
