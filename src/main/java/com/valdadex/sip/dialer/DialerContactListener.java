/*
 * Supplies the behaviour of the dialer's contact rows: taps, the action button, photos, row and
 * action icons, and the long-press context menu. Rows are ContactEnvelope wrappers around a
 * Contact. Rows built from the call log carry a CallLogEntry, and its type picks the row icon and
 * hides the action button. A negative contact id switches the action from showing details to
 * adding the number. Context menu ids 1 to 6 are created in onCreateContextMenu and dispatched in
 * onContextItemSelected, and any other id is passed back to the activity.
 */
package com.valdadex.sip.dialer;

import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.contacts.ContactEnvelope;
import com.valdadex.sip.contacts.ContactItem;
import com.valdadex.sip.contacts.ContactItemListener;
import com.valdadex.sip.util.DeviceInfo;
import com.jalvatra.callslog.CallLogEntry;
import com.jalvatra.contacts.Contact;

final class DialerContactListener implements ContactItemListener {

    final DialerActivity activity;

    private DialerContactListener(DialerActivity activity) {
		this.activity = activity;
	}

    // Package-visible constructor for the owning activity
    DialerContactListener(DialerActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onContactClicked(ContactItem contactItem) {
        //our contact here container
        ContactEnvelope contactEnvelope = (ContactEnvelope) contactItem;
        //do regular call
        this.activity.callContact(contactEnvelope.getContact());
    }

    @Override
    public final void onActionClicked(Contact contact) {
        // A non-negative id shows details. A negative id with a primary entry offers to add that
        // entry's value as a new contact, and a negative id without one does nothing.
        if (contact.getId() >= 0) {
            this.activity.showContactDetails(contact);
        } else if (contact.getPrimaryEntry() != null) {
            this.activity.addContact(contact.getPrimaryEntry().getValue());
        }
    }

    @Override
    public final Bitmap getPhoto(Contact contact) {
        // Loading is delegated to the contacts manager together with the activity's photo
        // callback; the returned bitmap is whatever the manager hands back now.
        return VippieApplication.getContactsManager().loadPhoto(contact, this.activity.photoCallback);
    }

    @Override
    public final int getIconResource(Contact item) {
        // Types 0, 1 and 2 map to the incoming, outgoing and missed icons. Any other type, or a
        // row with no call-log entry, gets the plain contact icon.
        if (item.getLogEntry() instanceof CallLogEntry) {
            switch(((CallLogEntry) item.getLogEntry()).getType()) {
            case 0:
                return R.drawable.ic_list_incoming_call;
            case 1:
                return R.drawable.ic_list_outgoing_call;
            case 2:
                return R.drawable.ic_list_missed_call;
            }
        }

        return R.drawable.ic_list_contact;
    }

    @Override
    public final boolean isActionVisible(Contact item) {
        // Call-log rows of types 0 to 2 hide the action button; every other row shows it.
        if (item.getLogEntry() instanceof CallLogEntry) {
            switch(((CallLogEntry) item.getLogEntry()).getType()) {
            case 0:
            case 1:
            case 2:
                return false;
            }
        }
        return true;
    }

    @Override
    public final int getActionIconResource(Contact item) {
    	//show + if contact is not on server
        return item.getId() < 0 ? R.drawable.ic_list_add : R.drawable.ic_list_details;
    }

    @Override
    public final void onCreateContextMenu(ContactItem contactItem, ContextMenu menu) {
        Contact contact = ((ContactEnvelope) contactItem).getContact();

        menu.setHeaderTitle(VippieApplication.resolveDisplayName(contact, activity.getString(R.string.contact_name_default)));

        // Here an id of zero or less counts as not saved and gets only Add, while a positive id
        // gets Details and Edit. The action icon above treats id 0 as saved.
        if (contact.getId() <= 0) {
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_add_contact);
        } else {
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_details);
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_edit);
        }

        menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_call);

        // The send-message and check-rate entries are added only when DeviceInfo reports that the
        // feature is supported.
        if (DeviceInfo.supportsMessaging()) {
            menu.add(Menu.NONE, 5, Menu.NONE,R.string.menu_send_msg);
        }
        if (DeviceInfo.supportsCheckrate()) {
            menu.add(Menu.NONE, 6, Menu.NONE,R.string.menu_checkrate);
        }
    }

    @Override
    public final boolean onContextItemSelected(ContactItem contactItem, int position, MenuItem menuItem) {
        Contact contact = ((ContactEnvelope) contactItem).getContact();

        switch (menuItem.getItemId()) {
        case 1:
            this.activity.showContactDetails(contact);

            return true;

        case 2:
            // Item 2 is added only for ids of zero or less, and the primary entry's value is used
            // as the number to save.
            this.activity.addContact(contact.getPrimaryEntry().getValue());
            return true;    
            
        case 3:
            this.activity.editContact(contact);
            return true;

        case 4:
            this.activity.callContact(contact);
            return true;

        case 5:
            this.activity.returnContact(contact);
            return true;
            
        case 6:
            // Checks the rate for the contact's primary entry value, the same number that item 2
            // would add.
            this.activity.checkRate(contact.getPrimaryEntry().getValue());
            return true;
        }

        // Ids outside 1 to 6 go to the activity together with the list position.
        return this.activity.handleContextItem(position, menuItem);
    }
}
