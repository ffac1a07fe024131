/*
 * Holds a contact's status code and text, which subclasses set, and maps the status to a presence
 * icon drawable.
 */
package com.jalvatra.sip;

import com.valdadex.sip.R;

/**
 * Presence of one contact. Status 2 online, 3 offline, 4 away, 5 busy; anything else is unknown.
 */
public abstract class Presence {

	private int status;
	/**
	 * Starts empty rather than null, so getText and toString give no null until a subclass sets
	 * one.
	 */
	private String text = "";

	protected Presence() {
	}

	protected void setStatus(int status) {
		this.status = status;
	}

	protected void setText(String text) {
		this.text = text;
	}

	public final int getStatus() {
		return status;
	}

	public final String getText() {
		return text;
	}

	public final int getIcon() {
		switch (status) {
			case 2:
				return R.drawable.ic_presence_online;
			case 3:
				return R.drawable.ic_presence_offline;
			case 4:
				return R.drawable.ic_presence_away;
			case 5:
				return R.drawable.ic_presence_busy;
			default:
				return R.drawable.ic_presence_unknown;
		}
	}

	@Override
	public String toString() {
		return status + " " + text;
	}
}
