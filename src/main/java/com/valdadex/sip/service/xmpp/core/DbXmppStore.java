/*
 * Persists the XMPP contact list in the SQLite table xmpp_contacts and the account's own JID in
 * SharedPreferences under xmpp_my_jid, acting as a ContactSource. Single-contact inserts, updates
 * and deletes address rows by the jid column. replaceContacts swaps the whole table inside one
 * transaction, and loadContacts reads it back sorted by name. clear empties both stores together,
 * so a later getMyJid returns null.
 */
package com.valdadex.sip.service.xmpp.core;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdadex.sip.DatabaseHelper;
import com.valdadex.sip.service.xmpp.ContactSource;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppContactList;
import com.valdadex.sip.service.xmpp.XmppUri;
import com.jalvatra.util.Log2;

public final class DbXmppStore implements ContactSource {

	private SQLiteDatabase database;
	private SharedPreferences preferences;

	public DbXmppStore(final SQLiteDatabase database, final SharedPreferences preferences) {
		this.database = database;
		this.preferences = preferences;
	}

	@Override
	public final void clear() {
		this.database.delete("xmpp_contacts", null, null);
		// Passing null to putString removes the key, so getMyJid falls back to its null default
		// after this.
		setMyJid(null);
	}

	@Override
	public final void replaceContacts(final XmppContactList contacts) {
		try {
			// The delete and all inserts share one transaction: if anything throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back, leaving the old
			// rows in place.
			this.database.beginTransaction();

			this.database.delete("xmpp_contacts", null, null);

			// One ContentValues is reused and cleared for each contact; an empty list never
			// creates it and leaves the table empty once committed.
			ContentValues values = null;
			for (final XmppContact contact : contacts) {
				if (values == null) {
					values = new ContentValues();
				}
				else {
					values.clear();
				}
				values.put("jid", contact.getUri().getJid());
				values.put("name", contact.getName());
				values.put("last_presence_status", contact.getPresenceStatus());

				// insert reports a failed row by returning -1 instead of throwing, so such a row
				// is dropped without rolling back the others.
				this.database.insert("xmpp_contacts", null, values);
			}

			this.database.setTransactionSuccessful();
		}
		catch (final Exception ex) {
			Log2.logError("Error while inserting XMPP contacts into database!", ex);
		}
		finally {
			// If beginTransaction itself failed, no transaction is open, so endTransaction is only
			// called when one is.
			if (this.database.inTransaction()) {
				this.database.endTransaction();
			}
		}
	}

	@Override
	public final XmppContactList loadContacts() {
		XmppContactList contacts = null;
		Cursor cursor = null;
		try {
			cursor = this.database.query("xmpp_contacts",
			                             DatabaseHelper.XMPP_CONTACT_COLUMNS,
			                             null,
			                             null,
			                             null,
			                             null,
			                             "name asc");

			contacts = new XmppContactList(cursor.getCount());
			while (cursor.moveToNext()) {
				// getColumnIndexOrThrow throws on a missing column; the catch below then replaces
				// everything read so far with an empty list, so callers never get null.
				contacts.add(new XmppContact(cursor.getLong(cursor
						.getColumnIndexOrThrow("id")),
				                             XmppUri.parse(cursor.getString(cursor
				                             		.getColumnIndexOrThrow("jid"))),
				                             cursor.getString(cursor
				                             		.getColumnIndexOrThrow("name")),
				                             cursor.getString(cursor
				                             		.getColumnIndexOrThrow("last_presence_status"))));
			}

			String.format("XMPP contacts loaded from db: %d", contacts.size());
			Log2.ping();
		}
		catch (final Exception ex) {
			Log2.logError("Error while fetching XMPP contacts from database!", ex);
			contacts = new XmppContactList(0);
		}
		finally {
			// A failure while closing is swallowed so it cannot replace the list being returned.
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (final Exception ex) {
					Log2.probe();
				}
			}
		}

		return contacts;
	}

	@Override
	public String getMyJid() {
		return this.preferences.getString("xmpp_my_jid", null);
	}

	@Override
	public void setMyJid(final String myJid) {
		this.preferences.edit().putString("xmpp_my_jid", myJid).commit();
	}

	@Override
	public final XmppContact insertContact(final XmppContact contact) {
		// The row id comes from the insert, not from the passed contact; when the insert fails it
		// is -1, and the returned copy carries that.
		long contactId = this.database.insert("xmpp_contacts", null, toContentValues(contact));

		return new XmppContact(contactId,
		                       contact.getUri(),
		                       contact.getName(),
		                       contact.getPresenceStatus());
	}

	@Override
	public final boolean deleteContact(final XmppContact contact) {
		final String[] whereArgs = {
			String.valueOf(contact.getUri().getJid())
		};
		// Matches by JID rather than id, so every row with that JID is removed; returns true when
		// at least one was.
		return this.database.delete("xmpp_contacts", "jid=?", whereArgs) > 0;
	}

	@Override
	public final boolean updateContact(final XmppContact contact) {
		final String[] whereArgs = {
			String.valueOf(contact.getUri().getJid())
		};
		// Rewrites all three columns on every row matching the JID; returns false when none
		// matched.
		return this.database.update("xmpp_contacts",
		                            toContentValues(contact),
		                            "jid=?",
		                            whereArgs) > 0;
	}

	/**
	 * Leaves id unset; insertContact reads the id back from the insert.
	 */
	private static ContentValues toContentValues(final XmppContact contact) {
		final ContentValues values = new ContentValues();
		values.put("jid", contact.getUri().getJid());
		values.put("name", contact.getName());
		values.put("last_presence_status", contact.getPresenceStatus());
		return values;
	}
}
