/*
 * Routes row taps and long-press menu choices for XMPP roster rows to the contacts activity. A tap
 * either hands the contact's address back to a caller that is picking a number, or starts the
 * default action for that address. The menu offers edit, message, add to phonebook and delete.
 * Every method casts the row to XmppItem, so only XMPP rows may be given to this handler.
 */
package com.valdadex.sip.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;

import com.valdadex.sip.R;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppUri;
import com.valdadex.sip.util.StringUtils;

/**
 * Handles taps and the long-press menu of XMPP contact rows: a tap opens the chat, or returns the
 * address when a number is being picked.
 */
final class XmppContactActionHandler implements ItemMenuHandler {

	/**
	 * These ids are matched in onContextItemSelected, and any other id falls through to the
	 * activity.
	 */
	private static final int CONTEXT_MENU_EDIT = 1;
	private static final int CONTEXT_MENU_MESSAGE = 2;
	private static final int CONTEXT_MENU_ADD_TO_PHONEBOOK = 3;
	private static final int CONTEXT_MENU_DELETE = 4;

	final ContactsActivity activity;

	private XmppContactActionHandler(ContactsActivity activity) {
		this.activity = activity;
	}

	XmppContactActionHandler(ContactsActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onContactClicked(ContactItem item) {
		activity.hideKeyboard();
		XmppUri uri = ((XmppItem) item).getContact().getUri();
		if (activity.mode == ContactsMode.PICK_PHONE_NUMBER) {
			activity.returnUri(uri);
		} else {
			activity.startUriAction(uri);
		}
	}

	@Override
	public final void onCreateContextMenu(ContactItem item, ContextMenu menu) {
		XmppContact contact = ((XmppItem) item).getContact();
		menu.setHeaderTitle(getName(contact));
		menu.add(0, CONTEXT_MENU_EDIT, 0, R.string.menu_edit);
		menu.add(0, CONTEXT_MENU_MESSAGE, 0, R.string.menu_send_msg);
		menu.add(0, CONTEXT_MENU_ADD_TO_PHONEBOOK, 0, R.string.menu_add_to_phonebook);
		menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
	}

	@Override
	public final boolean onContextItemSelected(ContactItem item, int featureId, MenuItem menuItem) {
		XmppContact contact = ((XmppItem) item).getContact();
		switch (menuItem.getItemId()) {
		case CONTEXT_MENU_EDIT:
			activity.editXmppContact(contact);
			return true;
		case CONTEXT_MENU_MESSAGE:
			activity.startUriAction(contact.getUri());
			return true;
		case CONTEXT_MENU_ADD_TO_PHONEBOOK:
			activity.showAddToPhonebookDialog(contact);
			return true;
		case CONTEXT_MENU_DELETE:
			// Nothing is removed yet: XmppDeleteListener does the removal from the confirmation
			// dialog.
			activity.showDeleteConfirmation(getName(contact), new XmppDeleteListener(activity, contact));
			return true;
		default:
			// Items this handler did not add are passed on to the activity together with
			// featureId, so the activity's own menu items keep working.
			return activity.handleOtherItem(featureId, menuItem);
		}
	}

	/**
	 * Used both for the menu header and for the row text. A contact whose name is blank is shown
	 * by its bare JID.
	 */
	static String getName(XmppContact contact) {
		return StringUtils.isBlank(contact.getName()) ? contact.getUri().getJid() : contact.getName();
	}
}
