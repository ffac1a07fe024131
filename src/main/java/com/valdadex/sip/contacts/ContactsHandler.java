/*
 * Runs the loader's results and update requests on the thread that owns the handler. Each message
 * writes to or refreshes the activity's rows and list, depending on its what code.
 */
package com.valdadex.sip.contacts;

import android.os.Handler;
import android.os.Message;

import com.valdadex.sip.service.xmpp.XmppContact;

/**
 * Applies to ContactsActivity, on the UI thread: loaded rows (0), redraw (3), reload (4) and an
 * updated XMPP contact (5).
 */
final class ContactsHandler extends Handler {

	final ContactsActivity activity;

	ContactsHandler(ContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Kept on the activity so later XMPP updates (what 5) can find the rows.
			activity.contactItems = (ContactItem[]) msg.obj;
			activity.contactsList.setItems(activity.contactItems);
			activity.contactsList.hideMessage();
			activity.setListReady(true);
			break;
		case 3:
			activity.contactsList.refreshAdapter();
			break;
		case 4:
			activity.loadContacts(false);
			break;
		case 5:
			XmppContact contact = (XmppContact) msg.obj;
			ContactItem[] items = activity.contactItems;
			for (int i = 0; items != null && i < items.length; i++) {
				// Each XMPP row whose contact equals the updated one gets the new instance, so the
				// redraw shows the new data.
				if (items[i] instanceof XmppItem && ((XmppItem) items[i]).getContact().equals(contact)) {
					((XmppItem) items[i]).setContact(contact);
				}
			}
			activity.contactsList.refreshAdapter();
			break;
		}
	}
}
