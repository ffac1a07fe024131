/*
 * Singleton source of phonebook contacts, built from three reads: SIP numbers from the app's own
 * contacts table keyed by lookup key, phone and Jabber data rows from the platform provider, and
 * the contacts themselves sorted by name. The result is cached in contacts under the instance
 * lock. setSipNumber and onPhonebookChanged clear it and notify listeners, and the next
 * getContacts reloads it. Photos are fetched through an ImageCache that calls back into loadBitmap
 * with the contact id.
 */
package com.valdadex.sip.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.valdadex.sip.DatabaseHelper;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.util.BitmapCallback;
import com.valdadex.sip.util.BitmapLoader;
import com.valdadex.sip.util.ImageCache;
import com.valdadex.sip.util.StringUtils;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactEntry;
import com.jalvatra.contacts.ContactsChangeListener;
import com.jalvatra.contacts.ContactsProvider;
import com.jalvatra.util.Log2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The phonebook contacts (numbers and Jabber handles), each with the SIP number kept for it in the
 * contacts table as its primary address. The list is loaded once and dropped when the phonebook or
 * a SIP number changes.
 */
public final class ContactsManager implements ContactsProvider, BitmapLoader {

	private static ContactsManager instance;

	private final ContentResolver resolver = VippieApplication.getAppContentResolver();
	private final ImageCache photos = new ImageCache(this);
	/**
	 * Copy-on-write, so listeners can be added or removed while notifyChanged is iterating.
	 */
	private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
	private Contact[] contacts;

	private ContactsManager() {
		resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new PhonebookObserver(this));
	}

	public static synchronized ContactsManager getInstance() {
		if (instance == null) {
			instance = new ContactsManager();
		}
		return instance;
	}

	@Override
	public final synchronized Contact[] getContacts() {
		// Loads lazily; a null array means it was dropped by notifyChanged.
		if (contacts == null) {
			contacts = loadContacts();
		}
		return contacts;
	}

	final Contact findById(long id) {
		Contact[] all = getContacts();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getId() == id) {
				return all[i];
			}
		}
		return null;
	}

	@Override
	public final Contact findContact(String number, boolean strict) {
		// The text after the first colon is compared with whole entry values; only its user part,
		// cleaned of separators, is compared with numbers. Example: "sip:+48 123@host" gives value
		// "+48 123@host", user "+48 123" and digits "+48123".
		String value = number.substring(number.indexOf(':') + 1);
		String user = value.indexOf('@') >= 0 ? value.substring(0, value.indexOf('@')) : value;
		String digits = ContactPicker.normalize(user);
		Contact[] all = getContacts();
		for (int i = 0; i < all.length; i++) {
			ContactEntry[] entries = all[i].getEntries();
			for (int j = 0; j < entries.length; j++) {
				String entry = entries[j].getValue();
				if (entry.equalsIgnoreCase(value) || (entries[j].getKind() == 1 && digits.equals(ContactPicker.normalize(entry)))) {
					// Strict mode returns the cached contact. Otherwise a new Contact is built
					// with the same id, key, name and entries.
					return strict ? all[i] : new Contact(all[i].getId(), all[i].getKey(), all[i].getDisplayName(), entries);
				}
			}
		}
		// With no match, strict mode gives null, while loose mode builds a made-up contact: id -1,
		// one number entry with no label holding the original text. The negative id makes
		// loadPhoto skip it.
		return strict ? null : new Contact(-1, null, null, new ContactEntry[] { new ContactEntry(1, null, number) });
	}

	@Override
	public final synchronized Contact getLastAddedContact() {
		// Always reloads, so a contact added outside the app is seen. An empty phonebook gives
		// null.
		contacts = loadContacts();
		Contact last = null;
		for (int i = 0; i < contacts.length; i++) {
			if (last == null || contacts[i].getId() > last.getId()) {
				last = contacts[i];
			}
		}
		return last;
	}

	@Override
	public final boolean deleteContact(Contact contact) {
		int deleted = resolver.delete(ContactsContract.Contacts.getLookupUri(contact.getId(), contact.getKey()), null, null);
		// The stored SIP number is removed even when the provider deleted nothing; the result
		// reflects only the provider.
		DatabaseHelper.getDatabase().delete("contacts", "key = ?", new String[] { contact.getKey() });
		return deleted > 0;
	}

	final String getSipNumber(Contact contact) {
		Cursor cursor = DatabaseHelper.getDatabase().query("contacts", new String[] { "sip_number" },
				"key = ?", new String[] { contact.getKey() }, null, null, null);
		// Only the first row is read; no row gives null.
		String sipNumber = cursor.moveToNext() ? cursor.getString(0) : null;
		cursor.close();
		return sipNumber;
	}

	/**
	 * Keeps the SIP number of the contact; a blank one removes it.
	 */
	final void setSipNumber(Contact contact, String sipNumber) {
		SQLiteDatabase database = DatabaseHelper.getDatabase();
		// Deleting before inserting keeps at most one row per key.
		database.delete("contacts", "key = ?", new String[] { contact.getKey() });
		if (!StringUtils.isBlank(sipNumber)) {
			ContentValues values = new ContentValues();
			values.put("key", contact.getKey());
			values.put("sip_number", sipNumber.trim());
			database.insert("contacts", null, values);
		}
		// false: only a SIP number changed, so listeners get onDataInvalidated rather than
		// onContactsChanged.
		notifyChanged(false);
	}

	final void onPhonebookChanged() {
		// Cached photos are cleared, since a phonebook change may replace any of them.
		photos.clearCache();
		notifyChanged(true);
	}

	/**
	 * Drops the loaded contacts and tells the listeners what changed.
	 */
	private void notifyChanged(boolean phonebook) {
		// Only the cache reset holds the lock; listeners are called outside it.
		synchronized (this) {
			contacts = null;
		}
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			ContactsChangeListener listener = (ContactsChangeListener) i.next();
			if (phonebook) {
				listener.onContactsChanged();
			} else {
				listener.onDataInvalidated();
			}
		}
	}

	@Override
	public final Bitmap loadPhoto(Contact contact, BitmapCallback callback) {
		return contact.getId() < 0 ? null : photos.loadBitmap(Long.valueOf(contact.getId()), callback);
	}

	@Override
	public final Bitmap loadBitmap(Object key) {
		// The key is the Long contact id passed by loadPhoto. A contact without a photo gives a
		// null stream and a null bitmap.
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ((Long) key).longValue()));
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				// A failure to close is only logged and does not discard the decoded bitmap.
				in.close();
			} catch (Exception e) {
				Log2.probe();
			}
		}
	}

	@Override
	public final void addListener(ContactsChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(ContactsChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public final String resolveKey(String key) {
		// Three names map to the platform's insert-intent extra keys; any other key is returned
		// unchanged.
		if ("intent_insert_name".equals(key)) {
			return ContactsContract.Intents.Insert.NAME;
		} else if ("intent_insert_im_protocol".equals(key)) {
			return ContactsContract.Intents.Insert.IM_PROTOCOL;
		} else if ("intent_insert_im_handle".equals(key)) {
			return ContactsContract.Intents.Insert.IM_HANDLE;
		}
		return key;
	}

	@Override
	public final Intent getInsertContactIntent() {
		return new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
	}

	@Override
	public final Intent getPickContactIntent() {
		return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	}

	@Override
	public final Intent getEditContactIntent(Contact contact) {
		return new Intent(Intent.ACTION_EDIT, ContactsContract.Contacts.getLookupUri(contact.getId(), contact.getKey()));
	}

	/**
	 * Reads the contacts sorted by name with their numbers and Jabber handles.
	 */
	private Contact[] loadContacts() {
		Resources res = VippieApplication.getAppContext().getResources();

		Map sipNumbers = new HashMap();
		// Read from the app database, keyed by lookup key, since the SIP number is not stored in
		// the phonebook.
		Cursor cursor = DatabaseHelper.getDatabase().query("contacts", new String[] { "key", "sip_number" },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			sipNumbers.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();

		Map entries = new HashMap();
		cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
					ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3,
					ContactsContract.Data.DATA5 },
				ContactsContract.Data.MIMETYPE + " = ? OR " + ContactsContract.Data.MIMETYPE + " = ?",
				new String[] { Phone.CONTENT_ITEM_TYPE, Im.CONTENT_ITEM_TYPE }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String value = cursor.getString(2);
				// Rows with a blank value are skipped.
				if (StringUtils.isBlank(value)) {
					continue;
				}
				ContactEntry entry = null;
				if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(1))) {
					// DATA2 holds the phone type and DATA3 the custom label, so a custom type
					// shows its own label.
					entry = new ContactEntry(1, Phone.getTypeLabel(res, cursor.getInt(3), cursor.getString(4)).toString(), value);
				} else if (!cursor.isNull(5) && cursor.getInt(5) == Im.PROTOCOL_JABBER) {
					entry = new ContactEntry(2, Im.getProtocolLabel(res, Im.PROTOCOL_JABBER, null).toString(), value);
				}
				if (entry != null) {
					// Entries are grouped by contact id, to be joined with the contact rows below.
					Long id = Long.valueOf(cursor.getLong(0));
					List list = (List) entries.get(id);
					if (list == null) {
						list = new ArrayList();
						entries.put(id, list);
					}
					list.add(entry);
				}
			}
			cursor.close();
		}

		List result = new ArrayList();
		cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
					ContactsContract.Contacts.DISPLAY_NAME },
				null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String key = cursor.getString(1);
				List list = (List) entries.get(Long.valueOf(cursor.getLong(0)));
				// A contact with no numbers or handles is still listed, with an empty entry array.
				if (list == null) {
					list = new ArrayList();
				}
				String sipNumber = (String) sipNumbers.get(key);
				if (sipNumber != null) {
					// Put at index 0 so the SIP number is the contact's first number entry, which
					// ContactPicker.findAddress returns before any phone number.
					list.add(0, new ContactEntry(1, "SIP", sipNumber));
				}
				result.add(new Contact(cursor.getLong(0), key, cursor.getString(2),
						(ContactEntry[]) list.toArray(new ContactEntry[list.size()])));
			}
			cursor.close();
		}

		return (Contact[]) result.toArray(new Contact[result.size()]);
	}
}
