package com.valdadex.sip.util;

import android.content.DialogInterface;

/**
 * Forwards a user cancel of the log progress dialog to LogCollector.cancelTask through the
 * factory's owner.
 */
final class LogDialogCancelListener implements DialogInterface.OnCancelListener {
	final LogDialogFactory owner;

	LogDialogCancelListener(final LogDialogFactory owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		owner.owner.cancelTask();
	}
}
