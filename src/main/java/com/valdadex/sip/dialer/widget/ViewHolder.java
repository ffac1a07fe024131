/*
 * Caches one list row's child views so CallListAdapter can rebind a recycled row without looking
 * them up again; the holder is stored as the row's tag.
 */
package com.valdadex.sip.dialer.widget;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    public TextView numberView;

    public TextView stateView;

    public ImageView iconView;

    public CheckBox checkBox;

    ViewHolder(CallListAdapter paramCallListAdapter) {
        this.adapter = paramCallListAdapter;
    }

    final CallListAdapter adapter;
}
