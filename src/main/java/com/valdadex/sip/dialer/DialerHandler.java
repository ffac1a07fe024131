/*
 * Runs the dialer screen's UI updates for messages from its background helpers. Code 2 installs
 * the loaded contact array in the adapter, 3 reports a failed registration, 4 refreshes the
 * adapter, 5 shows account status text, 6 shows an XMPP error and 7 updates the account views.
 */
package com.valdadex.sip.dialer;

import android.os.Handler;
import android.os.Message;

import com.valdadex.sip.R;
import com.valdadex.sip.contacts.ContactItem;
import com.valdadex.sip.service.xmpp.XmppError;

final class DialerHandler extends Handler {

	final DialerActivity activity;
	
	DialerHandler(DialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	switch (msg.what) {
    		case 2:
                ContactItem[] contacts = (ContactItem[]) msg.obj;
        	
                this.activity.contactsAdapter.setItems(contacts);
                
                // The filter is reapplied with the number now on the dial pad, so digits typed
                // while loading still narrow the new list.
                this.activity.contactsAdapter.applyFilter(activity.dialPad.getNumber());
                
                break;
            case 3:
            	this.activity.showRegistrationFailed();
            	break;
            case 4:
            	this.activity.contactsAdapter.refreshAdapter();
            	break;
            case 5:
            	this.activity.statusView.setStatus(this.activity.getString(R.string.msg_account_state)+ ": " + msg.obj);
            	break;
            case 6:
            	this.activity.showXmppError((XmppError) msg.obj);
            	break;
            case 7:
            	this.activity.updateAccountViews();
            	break;
    	}
    }
}
