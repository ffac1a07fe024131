package com.valdadex.sip.service.xmpp.core;

import android.content.DialogInterface;

final class ErrorDialogDismissListener
  implements DialogInterface.OnClickListener
{
  final XmppManager manager;

  ErrorDialogDismissListener(XmppManager manager)
  {
    this.manager = manager;
  }

  /**
   * Clearing the reference lets the next showErrorDialog call build a new dialog.
   */
  @Override
  public final void onClick(final DialogInterface dialog, final int button) {
    this.manager.errorDialog = null;
  }
}
