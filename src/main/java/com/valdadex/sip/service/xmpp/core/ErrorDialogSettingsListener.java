/*
 * Handles the error dialog's settings button: it clears the manager's errorDialog so a later error
 * can open a new dialog, then starts SettingsActivity from the stored context.
 */
package com.valdadex.sip.service.xmpp.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valdadex.sip.settings.SettingsActivity;

final class ErrorDialogSettingsListener implements DialogInterface.OnClickListener
{
  final XmppManager manager;
  final Context context;

  ErrorDialogSettingsListener(final XmppManager manager, final Context context)
  {
    this.manager = manager;
    this.context = context;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int button) {
    this.manager.errorDialog = null;
    this.context.startActivity(new Intent(this.context, SettingsActivity.class));
  }
}
