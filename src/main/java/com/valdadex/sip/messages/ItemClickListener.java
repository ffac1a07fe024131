/*
 * Handles taps in the message thread list by opening the thread at the tapped position.
 */
package com.valdadex.sip.messages;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped thread.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {

	final MsgThreadsActivity activity;

	ItemClickListener(MsgThreadsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The adapter position is passed to getThread unchanged.
		activity.openThread(activity.threadsList.getThread(position));
	}
}
