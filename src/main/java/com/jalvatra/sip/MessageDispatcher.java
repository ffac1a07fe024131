/*
 * Passes received messages to the controller's messages manager, opening message/cpim envelopes
 * first. With a null controller the message is dropped and only logged.
 */
package com.jalvatra.sip;

import com.jalvatra.util.Log2;

import java.util.Date;

/**
 * Hands a received message to the manager's messages manager. A message/cpim envelope is opened
 * first, so the stored message has the inner text and the envelope's DateTime.
 */
public final class MessageDispatcher {

	private MessageDispatcher() {
	}

	public static void dispatch(SipController client, SipMessage message) {
		if (client == null) {
			Log2.logDebug("MessageDispatcher: no client, message dropped");
			return;
		}
		client.getMessagesManager().onMessageAdded(unwrap(message));
	}

	private static SipMessage unwrap(SipMessage message) {
		String type = message.getContentType();
		String body = message.getBody();
		if (type == null || body == null || !type.toLowerCase().startsWith(MessageBuilder.CPIM)) {
			return message;
		}
		// CRLF becomes LF so the header block ends at the first "\n\n". Without a blank line, the
		// message is kept as it came.
		String text = body.replace("\r\n", "\n");
		Date date = message.getTimestamp();
		int headersEnd = text.indexOf("\n\n");
		if (headersEnd < 0) {
			return message;
		}
		for (String line : text.substring(0, headersEnd).split("\n")) {
			if (line.startsWith("DateTime:")) {
				try {
					// A DateTime that fails to parse keeps the original timestamp; 9 is the length
					// of "DateTime:".
					date = MessageBuilder.dateFormat().parse(line.substring(9).trim());
				} catch (Exception e) {
					Log2.logDebug("MessageDispatcher: bad DateTime " + line);
				}
			}
		}
		String inner = text.substring(headersEnd + 2);
		String innerType = "text/plain";
		// Inner headers are optional. Without a blank line the whole rest is the text and the type
		// stays text/plain; 13 is the length of "content-type:".
		int contentEnd = inner.indexOf("\n\n");
		if (contentEnd >= 0) {
			for (String line : inner.substring(0, contentEnd).split("\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					innerType = line.substring(13).trim();
				}
			}
			inner = inner.substring(contentEnd + 2);
		}
		return new SipMessage(innerType, message.getUri(), message.getMessageId(), inner, date);
	}
}
