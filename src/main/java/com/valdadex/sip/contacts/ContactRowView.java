/*
 * Builds a contact row in code: icon, name and action icon. show() rebinds every part on each call
 * so a recycled row carries nothing over from its last contact. The action icon's click goes to
 * the listener of the contact last shown.
 */
package com.valdadex.sip.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.contacts.Contact;

/**
 * A contact list row: photo or icon, name, and an action icon that its listener handles.
 */
public class ContactRowView extends LinearLayout implements View.OnClickListener {

	final ImageView icon;
	final TextView name;
	final ImageView action;
	private Contact contact;
	private ContactItemListener listener;

	public ContactRowView(Context context) {
		super(context);
		// Side of the icon and action squares: 48 density-independent pixels converted to pixels,
		// e.g. 96 px at density 2.0.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		icon = new ImageView(context);
		addView(icon, new LayoutParams(size, size));
		name = new TextView(context);
		name.setTextSize(18);
		name.setPadding(size / 4, 0, size / 4, 0);
		// Width 0 with weight 1 makes the name fill whatever the two squares leave.
		addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		action = new ImageView(context);
		// A focusable child inside a ListView row would take focus and stop the row's own item
		// clicks, so the action icon is kept unfocusable.
		action.setFocusable(false);
		action.setOnClickListener(this);
		addView(action, new LayoutParams(size, size));
	}

	final void show(Contact contact, ContactItemListener listener) {
		this.contact = contact;
		this.listener = listener;
		Bitmap photo = listener.getPhoto(contact);
		if (photo != null) {
			icon.setImageBitmap(photo);
		} else {
			// Without a photo, the listener chooses the icon.
			icon.setImageResource(listener.getIconResource(contact));
		}
		name.setText(VippieApplication.resolveDisplayName(contact, null));
		if (listener.isActionVisible(contact)) {
			action.setImageResource(listener.getActionIconResource(contact));
			action.setVisibility(VISIBLE);
		} else {
			// GONE rather than INVISIBLE lets the name take the freed width.
			action.setVisibility(GONE);
		}
	}

	@Override
	public final void onClick(View view) {
		listener.onActionClicked(contact);
	}
}
