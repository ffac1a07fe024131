/*
 * Writes a check box's new state into its call item, then tells the adapter through onItemChecked;
 * each listener is tied to one item for one binding of a row.
 */
package com.valdadex.sip.dialer.widget;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    CheckedChangeListener(CallListAdapter adapter, CallItem paramCallItem) {
        this.adapter = adapter;
        this.item = paramCallItem;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.item.selected = isChecked;
        this.adapter.onItemChecked(this.item);
    }

    final CallItem item;

    final CallListAdapter adapter;
}
