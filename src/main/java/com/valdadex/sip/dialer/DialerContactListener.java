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
    public final void onContactClicked(ContactItem contact) {
        //our contact here container
        ContactEnvelope contactEnvelope = (ContactEnvelope) contact;
        //do regular call
        this.activity.callContact(contactEnvelope.getContact());
    }

    @Override
    public final void onActionClicked(Contact contactItem) {
        if (contactItem.getId() >= 0) {
            this.activity.showContactDetails(contactItem);
        } else if (contactItem.getPrimaryEntry() != null) {
            this.activity.addContact(contactItem.getPrimaryEntry().getValue());
        }
    }

    @Override
    public final Bitmap getPhoto(Contact contactItem) {
        return VippieApplication.getContactsManager().loadPhoto(contactItem, this.activity.photoCallback);
    }

    @Override
    public final int getIconResource(Contact item) {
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
    public final void onCreateContextMenu(ContactItem contact, ContextMenu menu) {
        Contact contactItem = ((ContactEnvelope) contact).getContact();

        menu.setHeaderTitle(VippieApplication.resolveDisplayName(contactItem, activity.getString(R.string.contact_name_default)));

        if (contactItem.getId() <= 0) {
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_add_contact);
        } else {
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_details);
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_edit);
        }

        menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_call);

        if (DeviceInfo.supportsMessaging()) {
            menu.add(Menu.NONE, 5, Menu.NONE,R.string.menu_send_msg);
        }
        if (DeviceInfo.supportsCheckrate()) {
            menu.add(Menu.NONE, 6, Menu.NONE,R.string.menu_checkrate);
        }
    }

    @Override
    public final boolean onContextItemSelected(ContactItem contact, int position, MenuItem menuItem) {
        Contact contactItem = ((ContactEnvelope) contact).getContact();

        switch (menuItem.getItemId()) {
        case 1:
            this.activity.showContactDetails(contactItem);

            return true;

        case 2:
            this.activity.addContact(contactItem.getPrimaryEntry().getValue());
            return true;    
            
        case 3:
            this.activity.editContact(contactItem);
            return true;

        case 4:
            this.activity.callContact(contactItem);
            return true;

        case 5:
            this.activity.returnContact(contactItem);
            return true;
            
        case 6:
            this.activity.checkRate(contactItem.getPrimaryEntry().getValue());
            return true;
        }

        return this.activity.handleContextItem(position, menuItem);
    }
}
