/*
 * Forwards each item check from the list adapter to the owning CallsList's listener as
 * onCallsUpdated, skipping it when no listener is set.
 */
package com.valdadex.sip.dialer.widget;

import android.content.Context;

import java.util.List;

final class CallsAdapter extends CallListAdapter {

	final CallsList owner;

	CallsAdapter(CallsList list, Context context, List calls) {

		super(context, calls);

		owner = list;

	}

	@Override
	protected final void onItemChecked(CallItem callItem) {

		if (owner.listener != null) {

			owner.listener.onCallsUpdated();

		}

	}

}
