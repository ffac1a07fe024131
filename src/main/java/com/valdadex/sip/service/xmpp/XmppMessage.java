package com.valdadex.sip.service.xmpp;

/**
 * A chat message. An outgoing one carries the stored message as its data, so the sent event can
 * mark it.
 */
public final class XmppMessage {

	private final String from;
	private final String to;
	private final String body;
	private Object data;

	public XmppMessage(final String to, final String body) {
		this(null, to, body);
	}

	public XmppMessage(final String from, final String to, final String body) {
		this.from = from;
		this.to = to;
		this.body = body;
	}

	public final String getFrom() {
		return from;
	}

	public final String getTo() {
		return to;
	}

	public final String getBody() {
		return body;
	}

	public final void setData(final Object data) {
		this.data = data;
	}

	public final Object getData() {
		return data;
	}
}
