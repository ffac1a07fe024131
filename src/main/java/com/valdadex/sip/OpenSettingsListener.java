/*
 * Dialog button handler that clears the shared error-dialog reference, so a later registration
 * error can be shown again. It then opens the settings screen from the stored context.
 */
package com.valdadex.sip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valdadex.sip.settings.SettingsActivity;

final class OpenSettingsListener
  implements android.content.DialogInterface.OnClickListener
{

    final Context context;

    OpenSettingsListener(Context context1)
    {
        context = context1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        VippieApplication.errorDialog = null;
        context.startActivity(new Intent(context, SettingsActivity.class));
    }
}
