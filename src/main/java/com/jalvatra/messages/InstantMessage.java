package com.jalvatra.messages;

import java.util.Date;

/**
 * A stored chat message. The type is the protocol (0 SIP, 1 XMPP). The status is kept in one
 * column and also gives the direction: 0 incoming unread, 1 outgoing sent, 2 outgoing not sent,
 * 3 incoming read.
 */
public class InstantMessage {

	private long id;
	private final int type;
	private final String address;
	private final String body;
	private Date date;
	private int status;

	protected InstantMessage(long id, int type, String address, String body, Date date, int status) {
		this.id = id;
		this.type = type;
		this.address = address;
		this.body = body;
		this.date = date;
		this.status = status;
	}

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final int getType() {
		return type;
	}

	public final String getAddress() {
		return address;
	}

	public final String getBody() {
		return body;
	}

	public final Date getDate() {
		return date;
	}

	public final void setDate(Date date) {
		this.date = date;
	}

	public final int getStatus() {
		return status;
	}

	/**
	 * 0 incoming, 1 outgoing.
	 */
	public final int getDirection() {
		return status == 1 || status == 2 ? 1 : 0;
	}

	public final boolean isIncoming() {
		return getDirection() == 0;
	}

	public final boolean isRead() {
		return status != 0;
	}

	public final void markRead() {
		if (status == 0) {
			status = 3;
		}
	}

	public final void setSent(boolean sent) {
		status = sent ? 1 : 2;
	}

	/**
	 * The key the send status of this message comes back under; valid once the message is saved.
	 */
	public final String getStatusKey() {
		return String.valueOf(id);
	}

	@Override
	public String toString() {
		return String.format("%d %d %s %d: %s", id, type, address, status, body);
	}
}
