/*
 * Routes user actions on contact list rows to the contacts activity. A plain tap either returns a
 * picked number or starts a call, depending on the activity's mode. The long-press menu offers
 * details, edit, call, optional messaging and delete. Photo and icon lookups feed the row views,
 * with photos loaded through the application's contacts manager using the activity's observer.
 * Deletion goes through a confirmation dialog whose listener calls back into removeContact.
 */
package com.valdadex.sip.contacts;

import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.util.DeviceInfo;
import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log2;
import com.jalvatra.util.Uri;

/**
 * Handles taps and the long-press menu for contact rows. Every list item passed in must be a
 * ContactEnvelope, because each method casts without checking.
 */
final class ContactActionHandler implements ContactItemListener {

	/**
	 * onContextItemSelected matches item.getItemId() against these ids, so each must stay
	 * distinct; any other id falls through to the activity's handleOtherItem.
	 */
	private static final int CONTEXT_MENU_DETAILS = 1;
	private static final int CONTEXT_MENU_EDIT = 2;
	private static final int CONTEXT_MENU_DELETE = 3;
	private static final int CONTEXT_MENU_CALL = 4;
	private static final int CONTEXT_MENU_MESSAGE = 5;

	final ContactsActivity activity;
	

	private ContactActionHandler(ContactsActivity activity) {
		this.activity = activity;
	}

	ContactActionHandler(ContactsActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void onActionClicked(Contact contact) {
		activity.hideKeyboard();
		activity.openContactInfo(contact);
	}
	
	@Override
	public final Bitmap getPhoto(Contact contact) {
		return VippieApplication.getContactsManager().loadPhoto(contact, activity.observer);
	}
	
	@Override
	public final int getIconResource(Contact contact) {
		return R.drawable.ic_list_contact;
	}
	
	@Override
	public final boolean isActionVisible(Contact contact) {
		return true;
	}
	
	@Override
	public final int getActionIconResource(Contact contact) {
		return R.drawable.ic_list_details;
	}
	
	@Override
	public final void onContactClicked(ContactItem listItem) {
		ContactEnvelope contactItem = (ContactEnvelope) listItem;
		
		activity.hideKeyboard();
		Contact contact = contactItem.getContact();
		
		switch (activity.mode) {
		case PICK_PHONE_NUMBER:
			String.format("Picked contact: %s", contact.getDisplayName());
			Log2.ping();
			
			// More than one matching address makes the user choose from a list. For example, a
			// contact with two numbers that pass the filter gives 2 and opens the chooser. With
			// one or zero matches, findAddress's result is returned directly.
			int addressCount = ContactPicker.countAddresses(contact, activity.filterFlags); 
			if (addressCount > 1) {
				activity.showContactNumbers(activity, contact);
			} else {
				Uri number = ContactPicker.findAddress(contact, activity.filterFlags); 
				activity.returnUri(number);
			}
			break;

		default:
			VippieApplication.callContactByType(activity, contact, 0, activity.filterFlags);
			break;
		}
	}

	@Override
	public final void onCreateContextMenu(ContactItem listItem, ContextMenu menu) {
		ContactEnvelope contactItem = (ContactEnvelope) listItem;

		Contact contact = contactItem.getContact();
		
		String name = VippieApplication.resolveDisplayName(contact, null);
		menu.setHeaderTitle(name);
		
		menu.add(0, CONTEXT_MENU_DETAILS, 0, R.string.menu_details);
		menu.add(0, CONTEXT_MENU_EDIT, 0, R.string.menu_edit);
		menu.add(0, CONTEXT_MENU_CALL, 0, R.string.menu_call);
		
		// The messaging entry is added only when the device supports it, so CONTEXT_MENU_MESSAGE
		// can only arrive in onContextItemSelected on such devices.
		if (DeviceInfo.supportsMessaging()) {
			menu.add(0, CONTEXT_MENU_MESSAGE, 0, R.string.menu_send_msg);
		}

		menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
	}

	@Override
	public final boolean onContextItemSelected(ContactItem listItem, int featureId, MenuItem item) {
		
		ContactEnvelope contactItem = (ContactEnvelope) listItem;

		// Stays true for every id this handler knows; only unknown ids take the activity's answer.
		boolean ret = true;
		Contact contact = contactItem.getContact();
		
		switch (item.getItemId()) {
		case CONTEXT_MENU_DETAILS:
			activity.openContactInfo(contact);
			break;
		case CONTEXT_MENU_EDIT:
			activity.editContact(contact);
			break;
		case CONTEXT_MENU_CALL:
			activity.startPrimaryContactAction(contact);
			break;
		case CONTEXT_MENU_DELETE:
			// Deletion waits for the user's confirmation; the listener keeps this handler so it
			// can reach the activity for the error toast.
			activity.showDeleteConfirmation(contact.getDisplayName(), new ContactDeleteListener(this, contact));
			break;
		case CONTEXT_MENU_MESSAGE:
			activity.startSecondaryContactAction(contact);
			break;
		default:
			ret = activity.handleOtherItem(featureId, item);
			break;
		}

		return ret;
	}
	
	/**
	 * Returns false both when the manager reports failure and when it throws any exception, so
	 * callers get one failure signal and no exception.
	 */
	static boolean removeContact(Contact contact) {
		boolean ret;
		
		try {
			ret = VippieApplication.getContactsManager().deleteContact(contact);
		} catch (Exception ex) {
			Log2.probe();
			ret = false;
		}

		return ret;
	}
}
