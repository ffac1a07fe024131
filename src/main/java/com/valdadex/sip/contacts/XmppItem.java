/*
 * List model for one XMPP roster contact. It reports kind 2, the same bit the XMPP item source
 * filters on. It matches search text against the name or the JID. It builds or reuses an
 * XmppRowView to show the contact, and it hands taps and menu events to its handler.
 */
package com.valdadex.sip.contacts;

import android.content.Context;
import android.view.View;

import com.valdadex.sip.service.xmpp.XmppContact;

/**
 * A row for an XMPP roster contact.
 */
final class XmppItem extends ContactItem {

	private XmppContact contact;
	private final XmppContactActionHandler handler;

	XmppItem(XmppContact contact, XmppContactActionHandler handler) {
		this.contact = contact;
		this.handler = handler;
	}

	final XmppContact getContact() {
		return contact;
	}

	/**
	 * Replaces the contact, so the next getView call draws the new one.
	 */
	final void setContact(XmppContact contact) {
		this.contact = contact;
	}

	@Override
	public final ItemMenuHandler getHandler() {
		return handler;
	}

	@Override
	public final int getKinds() {
		return 2;
	}

	@Override
	public final boolean matches(String text) {
		return contains(contact.getName(), text) || contains(contact.getUri().getJid(), text);
	}

	@Override
	public final Class getViewType() {
		return XmppRowView.class;
	}

	@Override
	public final View getView(Context context, View convertView) {
		// A recycled view is cast without a check, so it must be an XmppRowView, which is the type
		// that getViewType declares.
		XmppRowView row = convertView != null ? (XmppRowView) convertView : new XmppRowView(context);
		row.show(contact);
		return row;
	}
}
