/*
 * Stand-in for the device's phonebook: the system contacts provider behind the com.android.contacts
 * authority, which Robolectric does not have. It is not in the app's manifest; tests and the
 * launcher register it (Robolectric.setupContentProvider). Over an in-memory SQLite store it serves
 * the ContactsContract parts the app and a contacts app use: RawContacts and Data inserts (each raw
 * contact is a contact of its own, with the same id, named by its StructuredName row), Contacts and
 * Data queries, a contact's photo (contacts/#/photo), and deletes by contact or lookup URI. Changes
 * are notified on Contacts.CONTENT_URI, which reaches the observers of the contacts and their
 * descendants, as the system provider's notice on the whole authority does.
 */
package com.valdadex.sip.phonebook;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class PhonebookProvider extends ContentProvider {

	private static final int RAW_CONTACTS = 1, DATA = 2, CONTACTS = 3, CONTACT = 4, PHOTO = 5, LOOKUP = 6;

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		String authority = ContactsContract.AUTHORITY;
		matcher.addURI(authority, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(authority, "data", DATA);
		matcher.addURI(authority, "contacts", CONTACTS);
		matcher.addURI(authority, "contacts/#", CONTACT);
		matcher.addURI(authority, "contacts/#/photo", PHOTO);
		matcher.addURI(authority, "contacts/lookup/*/#", LOOKUP);
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1, data2, data3, data4, data5, data15)");
		db.execSQL("CREATE VIEW data_view AS SELECT *, raw_contact_id AS contact_id FROM data");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result;
		if (matcher.match(uri) == RAW_CONTACTS) {
			long id = db.insert("contacts", "display_name", new ContentValues());
			ContentValues key = new ContentValues();
			key.put("lookup", "0r" + id);
			db.update("contacts", key, "_id = ?", new String[] { String.valueOf(id) });
			result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
		} else if (matcher.match(uri) == DATA) {
			long id = db.insert("data", null, values);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
				ContentValues name = new ContentValues();
				name.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
				db.update("contacts", name, "_id = ?", new String[] { values.getAsString("raw_contact_id") });
			}
			result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
		} else {
			throw new UnsupportedOperationException(uri.toString());
		}
		notifyChanged();
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (matcher.match(uri)) {
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT:
			return db.query("contacts", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
		case DATA:
			return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHOTO:
			return db.query("data", projection, "raw_contact_id = ? AND mimetype = ?",
					new String[] { uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE }, null, null, null);
		default:
			throw new UnsupportedOperationException(uri.toString());
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String id = uri.getLastPathSegment();
		int deleted;
		if (matcher.match(uri) == CONTACT) {
			deleted = db.delete("contacts", "_id = ?", new String[] { id });
		} else if (matcher.match(uri) == LOOKUP) {
			deleted = db.delete("contacts", "_id = ? AND lookup = ?", new String[] { id, uri.getPathSegments().get(2) });
		} else {
			throw new UnsupportedOperationException(uri.toString());
		}
		if (deleted > 0) {
			db.delete("data", "raw_contact_id = ?", new String[] { id });
			notifyChanged();
		}
		return deleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException(uri.toString());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void notifyChanged() {
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
	}
}
