/*
 * Maps a tapped row position to the CallItem at that index of the owner's call list and hands its
 * call to the owner's listener, when one is set.
 */
package com.valdadex.sip.dialer.widget;

import android.view.View;
import android.widget.AdapterView;

final class CallItemClickListener implements AdapterView.OnItemClickListener {

	final CallsList owner;

	CallItemClickListener(CallsList list) {

		owner = list;

	}

	@Override
	public void onItemClick(AdapterView parent, View itemlView, int position, long id) {

		CallItem item = (CallItem) owner.calls.get(position);

		if (owner.listener != null) {

			owner.listener.onCallSelected(item.call);

		}

	}
}
