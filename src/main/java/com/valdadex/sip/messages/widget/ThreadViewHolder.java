/*
 * Caches a thread row's child views, including the presence icon, so recycled rows skip lookups.
 */
package com.valdadex.sip.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class ThreadViewHolder {

    public TextView date;

    public TextView address;
    public TextView thumbnail;
    public ImageView icon;
    public ImageView statusIcon;
}
