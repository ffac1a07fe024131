package com.valdadex.sip.service.xmpp.core;

import android.content.DialogInterface;

final class ErrorDialogDismissListener
  implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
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

  /**
   * The back key or a touch outside the dialog clears it as the OK button does.
   */
  @Override
  public final void onCancel(final DialogInterface dialog) {
    this.manager.errorDialog = null;
  }
}
