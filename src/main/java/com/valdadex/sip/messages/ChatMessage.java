/*
 * Concrete InstantMessage built through two factories that differ only in status: incoming
 * messages get 0 and outgoing ones get 1. Both start with id -1, which XmppMessageSender treats as
 * not yet in the repository.
 */
package com.valdadex.sip.messages;

import com.jalvatra.messages.InstantMessage;

import java.util.Date;

public final class ChatMessage extends InstantMessage {

	protected ChatMessage(long id, int type, String address,
			String body, Date date, int status) {
		super(id, type, address, body, date, status);
	}
	
    public static ChatMessage createIncoming(int type, String address, String body, Date date) {
        return new ChatMessage(-1L, type, address, body, date, 0);
    }
    
    public static ChatMessage createOutgoing(int type, String address, String body, Date date) {
        return new ChatMessage(-1L, type, address, body, date, 1);
    }
}
