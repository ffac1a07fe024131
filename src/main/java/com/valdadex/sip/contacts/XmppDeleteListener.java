/*
 * Belongs to a delete confirmation dialog. A click asks the XMPP service to remove the contact
 * from the roster. Any exception is caught and shown as an error toast, so it does not escape the
 * click handler.
 */
package com.valdadex.sip.contacts;

import android.content.DialogInterface;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.jalvatra.util.Log2;

/**
 * Removes the XMPP contact from the roster once the deletion is confirmed.
 */
final class XmppDeleteListener implements DialogInterface.OnClickListener {

	final ContactsActivity activity;
	final XmppContact contact;

	XmppDeleteListener(ContactsActivity activity, XmppContact contact) {
		this.activity = activity;
		this.contact = contact;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			VippieApplication.getXmppService().removeContact(contact);
		} catch (Exception e) {
			Log2.probe();
			activity.showToast(R.string.contact_delete_error);
		}
	}
}
