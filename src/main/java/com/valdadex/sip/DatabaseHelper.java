/*
 * Keeps one process-wide SQLite connection to the "data" database at schema version 12. open()
 * must run before getDatabase() returns non-null, and closeDatabase() resets the connection so a
 * later open() reconnects. Upgrades from version 10 or later migrate inside a transaction; older
 * versions or a failed migration drop all five tables and rebuild them, losing their rows.
 */
package com.valdadex.sip;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatra.util.Log2;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private static SQLiteDatabase database;
	public static final String[] XMPP_CONTACT_COLUMNS = new String[] {"id", "jid", "name", "last_presence_status"};

	private DatabaseHelper(Context context) {
		super(context, "data", null, 12);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTables(db);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String str = String.format("VippieDatabase - onUpgrade: %d -> %d", oldVersion, newVersion);
		// Stays true unless the migration commits, which sends the upgrade to the
		// drop-and-recreate path below.
		boolean shouldRecreate = true;
		Log2.verify();
		
		if (oldVersion >= 10) {
	        try {
	        	db.beginTransaction();
	        	Log2.check();
	        	// Each step runs only if the upgrade crosses its version: 10→12 runs both steps,
	        	// 11→12 only the XMPP one. Crossing 10 replaces the messages table and discards
	        	// its rows.
	        	if (oldVersion <= 10 && newVersion > 10) {
		        	Log2.ping();
					db.execSQL("DROP TABLE IF EXISTS messages");
				    db.execSQL("CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text);");
				}
	        	if (oldVersion <= 11 && newVersion > 11) {
	        		// add XMPP messages and contacts tables
		        	Log2.ping();
			    	db.execSQL("CREATE TABLE IF NOT EXISTS xmpp_messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text);");
		        	Log2.ping();
		        	db.execSQL("CREATE TABLE IF NOT EXISTS xmpp_contacts (id integer primary key autoincrement, jid text unique not null, name text, last_presence_status text);");
	        	}
				db.setTransactionSuccessful();
				Log2.verify();
				shouldRecreate = false;
	        } catch (Exception e) {
	        	Log2.logError("VippieDatabase - Error while upgrading database - recreate needed");
	        } finally {
	            // Guards against beginTransaction having thrown; without setTransactionSuccessful,
	            // endTransaction rolls back.
	            if (db.inTransaction())
	                db.endTransaction();
	        }
		}
		// Reached for versions below 10, e.g. 9→12, or after an exception in the migration.
		if (shouldRecreate) {
			Log2.check();
			db.execSQL("DROP TABLE IF EXISTS contacts");
			db.execSQL("DROP TABLE IF EXISTS calllog");
			db.execSQL("DROP TABLE IF EXISTS messages");
			db.execSQL("DROP TABLE IF EXISTS xmpp_messages");
			db.execSQL("DROP TABLE IF EXISTS xmpp_contacts");
			createTables(db);
		}
	}
	
	public static void open(Context context) {
		// Later calls reuse the first connection and ignore their Context.
		if (database == null) {
			database = new DatabaseHelper(context).getWritableDatabase();
		}
	}

	public static SQLiteDatabase getDatabase() {
		return database;
	}

	public static void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * The first three statements fail if their tables exist, so this suits only an empty database
	 * or one just emptied by onUpgrade.
	 */
	private static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE contacts (key text not null, sip_number text, sip_login text);");
		db.execSQL("CREATE TABLE calllog (id integer primary key autoincrement, number text not null, type integer, duration integer, date text);");
		db.execSQL("CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text);");
		db.execSQL("CREATE TABLE IF NOT EXISTS xmpp_messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text);");
		db.execSQL("CREATE TABLE IF NOT EXISTS xmpp_contacts (id integer primary key autoincrement, jid text unique not null, name text, last_presence_status text);");
	}

}
