/*
 * One SIP MESSAGE: content type, peer URI, message id, body and timestamp, each set once in a
 * constructor.
 */
package com.jalvatra.sip;

import java.util.Date;

/**
 * A SIP MESSAGE. The timestamp is the creation time unless a builder or a wrapped message gives
 * one.
 */
public final class SipMessage {

	private final String contentType;
	private final SipUri uri;
	private final String messageId;
	private final String body;
	private final Date timestamp;

	/**
	 * Stamps the current time. The package-private constructor below lets MessageBuilder and
	 * MessageDispatcher keep an envelope's date.
	 */
	public SipMessage(String contentType, SipUri uri, String messageId, String body) {
		this(contentType, uri, messageId, body, new Date());
	}

	/**
	 * messageId may be null, as MessageBuilder passes it.
	 */
	SipMessage(String contentType, SipUri uri, String messageId, String body, Date timestamp) {
		this.contentType = contentType;
		this.uri = uri;
		this.messageId = messageId;
		this.body = body;
		this.timestamp = timestamp;
	}

	public final String getContentType() {
		return contentType;
	}

	public final SipUri getUri() {
		return uri;
	}

	public final String getMessageId() {
		return messageId;
	}

	public final String getBody() {
		return body;
	}

	public final Date getTimestamp() {
		return timestamp;
	}
}
