package com.valdadex.sip;

import android.content.DialogInterface;

final class DismissDialogListener
  implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Clearing errorDialog lets showRegistrationError create a new dialog.
        VippieApplication.errorDialog = null;
    }
}
