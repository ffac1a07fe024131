/*
 * Caches a conversation row's child views so recycled rows skip lookups.
 */
package com.valdadex.sip.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class MessageViewHolder {

    public ImageView icon;
    public TextView address;
    public TextView date;
    public TextView text;
}
