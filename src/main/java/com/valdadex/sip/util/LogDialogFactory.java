package com.valdadex.sip.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the indeterminate, cancelable progress dialog shown while logs are collected, and lets
 * LogCollector close it later through dismiss.
 */
final class LogDialogFactory implements DialogFactory {
	final LogCollector owner;

	private ProgressDialog progressDialog;

	private LogDialogFactory(final LogCollector owner) {
		this.owner = owner;
	}

	LogDialogFactory(final LogCollector owner, final byte marker) {
		this(owner);
	}

	@Override
	public final Dialog createDialog(final Context context) {
		// Built once and reused; a cancel runs cancelTask through LogDialogCancelListener.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);

			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Acquiring logs");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new LogDialogCancelListener(this));
		}
		return progressDialog;
	}

	public final void dismiss() {
		if (progressDialog != null) {
			// Closing it triggers GlobalDialog's dismiss listener, which finishes the host
			// activity; before createDialog runs this does nothing.
			progressDialog.dismiss();
		}
	}
}
