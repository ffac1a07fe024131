/*
 * Holds the title text view and the status icon view looked up inside the given panel, and sets or
 * clears each of them. The panel must contain both view ids, because the lookups are not checked.
 */
package com.valdadex.sip.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdadex.sip.R;

/**
 * The custom window title: the partner's name and presence status icon.
 */
public final class TitlePanel {

	private final TextView title;
	private final ImageView status;

	public TitlePanel(View panel) {
		title = (TextView) panel.findViewById(R.id.activity_title_text);
		status = (ImageView) panel.findViewById(R.id.activity_title_status);
	}

	public final void setTitle(String text) {
		title.setText(text);
	}

	public final void clearTitle() {
		title.setText(null);
	}

	public final void clearIcon() {
		status.setImageDrawable(null);
	}

	/**
	 * Takes a drawable resource id; clearIcon removes the image instead.
	 */
	public final void setStatus(int iconRes) {
		status.setImageResource(iconRes);
	}
}
