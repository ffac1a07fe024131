package com.valdadex.sip.messages;

import android.app.Dialog;
import android.view.View;

/**
 * Starts a new SIP message from the message type dialog.
 */
final class SipTypeClickListener implements View.OnClickListener {

	final MsgThreadsActivity activity;
	private final Dialog dialog;

	SipTypeClickListener(MsgThreadsActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		MsgThreadsActivity.openNewMessage(activity, 0);
	}
}
