package com.valdadex.sip;

import android.content.DialogInterface;

final class DismissDialogListener
  implements android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Clearing errorDialog lets showRegistrationError create a new dialog.
        VippieApplication.errorDialog = null;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // The back key or a touch outside the dialog clears it as the OK button does.
        VippieApplication.errorDialog = null;
    }
}
