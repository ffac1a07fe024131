/*
 * Re-declares Presence's setters so this package can set status and text. Only the byte
 * constructor is usable outside the class.
 */
package com.valdadex.sip.sip;

import com.jalvatra.sip.Presence;

final class PresenceInfo extends Presence {

	@Override
	protected final void setStatus(int presence)
	{
		super.setStatus(presence);
	}

	@Override
	protected final void setText(String text)
	{
		super.setText(text);
	}

	private PresenceInfo() {
	}

	PresenceInfo(byte b) {
		this();
	}

}
