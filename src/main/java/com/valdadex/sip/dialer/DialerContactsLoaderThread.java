/*
 * Builds the dialer's combined contact list off the UI thread and hands it to the activity's
 * handler as message code 2. Recent call-log entries come first: each is matched to a contact
 * through findContact and tagged with its log entry. They are followed by phone contacts for which
 * countAddresses(entry, 1) is above zero. The array is sized by counting those contacts first, so
 * the counting pass and the filling pass must use the same filter.
 */
package com.valdadex.sip.dialer;

import android.os.Message;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.contacts.ContactEnvelope;
import com.valdadex.sip.contacts.ContactItem;
import com.valdadex.sip.contacts.ContactPicker;
import com.jalvatra.callslog.CallLogEntry;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsProvider;

final class DialerContactsLoaderThread extends Thread {

	final DialerActivity activity;
	
	DialerContactsLoaderThread(DialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		ContactsProvider manager = VippieApplication.getContactsManager();

		ContactItem[] items = null;
		Contact[] dialerPhonesContacts = manager.getContacts();
		CallLogEntry[] recentCalls = VippieApplication.getCallsLogManager().getEntries();
		int contactsSize = 0;

		if (dialerPhonesContacts != null) {
			for (Contact entry : dialerPhonesContacts) {
				// Uses the same test as the filling loop below, so the count matches the number of
				// slots that loop fills.
				if (ContactPicker.countAddresses(entry, 1) > 0) {
					contactsSize++;
				}
			}
		}

		// Example: 3 log entries and 5 qualifying contacts give an array of 8. With none of
		// either, items is null, and that null is what DialerHandler passes to the adapter.
		if((recentCalls.length + contactsSize) > 0) {
			contactsSize += recentCalls.length;
			items = new ContactItem[contactsSize];
		} else {
			items = null;
		}
        	        	        
        int newPosition = 0;
        if(recentCalls != null){
			for (CallLogEntry entry : recentCalls) {
				Contact dc = manager.findContact(entry.getNumber(), false);
				// The entry is stored on the contact so DialerContactListener can pick the
				// call-direction icon and hide the action button.
				dc.setLogEntry(entry);
				items[newPosition] = ContactEnvelope.create(dc, this.activity.contactItemListener);
				newPosition++;
			}
		}
        if (dialerPhonesContacts != null) {
			for (Contact entry : dialerPhonesContacts) {
				if (ContactPicker.countAddresses(entry, 1) > 0) {
					items[newPosition] = ContactEnvelope.create(entry, this.activity.contactItemListener);
					newPosition++;
				}
			}
		}

        Message msg = this.activity.handler.obtainMessage(2, items);
        this.activity.handler.sendMessage(msg); 
	}
}
