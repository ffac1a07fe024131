/*
 * Handles a tap on one row of the address-choice dialog. Row i picks the address at index i of the
 * picker, runs the stored action on that address, and then closes the dialog.
 */
package com.valdadex.sip;

import android.content.Context;
import android.content.DialogInterface;

import com.valdadex.sip.contacts.ContactPicker;
import com.jalvatra.util.Uri;

final class ContactChoiceListener implements DialogInterface.OnClickListener {

    final ContactPicker contactPicker;
    final Context context;
    final int actionType;

    ContactChoiceListener(ContactPicker contactpicker, Context context1, int actionType)
    {
        contactPicker = contactpicker;
        context = context1;
        this.actionType = actionType;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The dialog rows are built from this picker's labels, so the row index and the address
        // index must stay in the same order.
        Uri uri = contactPicker.getAddresses()[i];
        VippieApplication.performAction(context, uri, actionType);
        dialoginterface.dismiss();
    }
}
