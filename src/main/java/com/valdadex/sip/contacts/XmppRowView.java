/*
 * Row view for an XMPP contact. It shows an icon for the contact's current presence from the
 * repository, plus the display name. The action view inherited from the base row is hidden.
 */
package com.valdadex.sip.contacts;

import android.content.Context;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.xmpp.PresenceIcons;
import com.valdadex.sip.service.xmpp.XmppContact;

/**
 * A row of an XMPP contact: presence icon and name (or JID).
 */
final class XmppRowView extends ContactRowView {

	XmppRowView(Context context) {
		super(context);
		action.setVisibility(GONE);
	}

	final void show(XmppContact contact) {
		icon.setImageResource(PresenceIcons.getIconResource(
				VippieApplication.getXmppService().getContactRepository().getPresence(contact).getCode()));
		name.setText(XmppContactActionHandler.getName(contact));
	}
}
