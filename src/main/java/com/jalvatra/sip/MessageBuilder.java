/*
 * Builds the text of an outgoing message/cpim message. It has a From line when a sender is given,
 * then To and a UTC DateTime, a blank line, the inner Content-Type, another blank line, and the
 * content, with CRLF line ends.
 */
package com.jalvatra.sip;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wraps a text in a message/cpim envelope (RFC 3862) that carries the sender and the date.
 */
public final class MessageBuilder {

	static final String CPIM = "message/cpim";

	/**
	 * A new format is made on each call, since SimpleDateFormat is not thread-safe;
	 * MessageDispatcher parses with this same pattern.
	 */
	static SimpleDateFormat dateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public final SipMessage build(SipUri to, SipUri from, Date date, String content) {
		StringBuilder sb = new StringBuilder();
		if (from != null) {
			sb.append("From: <").append(from.getUriString()).append(">\r\n");
		}
		sb.append("To: <").append(to.getUriString()).append(">\r\n");
		sb.append("DateTime: ").append(dateFormat().format(date)).append("\r\n");
		sb.append("\r\n");
		sb.append("Content-Type: text/plain;charset=utf-8\r\n");
		sb.append("\r\n");
		sb.append(content);
		return new SipMessage(CPIM, to, null, sb.toString(), date);
	}
}
