/*
 * Handles two SIP service broadcasts about text messages. For a received message, it builds a
 * SipMessage from the extras and dispatches it to the messages manager's client. For a send
 * status, it marks the stored message as succeeded or failed by its confirmation id. Each action
 * is checked on its own, so an intent matches at most one branch.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.messages.MessagesProvider;
import com.jalvatra.sip.MessageDispatcher;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

public class SipMessagesManager$MessagesReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if("com.valdadex.sip.MESSAGE_RECEIVED".equals(action)) {
		
			String from = intent.getStringExtra("EXTRA_MESSAGE_FROM");
			String contentType = intent.getStringExtra("EXTRA_CONTENT_TYPE");
			String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");
			String id = intent.getStringExtra("EXTRA_MESSAGE_ID");
			String debug = "Message Received: form=" + from + " content-type: " + contentType + " body: " + body + " messageId=" + id;
		
			Log2.verify();
			
			// forward to client lib
			SipMessagesManager manager = (SipMessagesManager)VippieApplication.getSipManager().getMessagesManager();
			// The sender string is parsed into a SipUri; the base library handles any parse
			// failure.
			SipMessage message = new SipMessage(contentType, SipUri.parse(from), id, body);
			MessageDispatcher.dispatch(manager.getClient(), message);
			
		}
		
		if("com.valdadex.sip.MESSAGE_SEND_STATUS".equals(action)) {
			
			// forward to client layer
			String to = intent.getStringExtra("EXTRA_MESSAGE_TO");
			String confirmationId = intent.getStringExtra("EXTRA_MESSAGE_CONFIRMATION_ID");
			// A missing status extra reads as -1, which falls into the failure branch below.
			int responseCode = intent.getIntExtra("EXTRA_STATUS", -1);
			
			MessagesProvider messagesManager = VippieApplication.getMessagesManager();

			// Only a 2xx code counts as delivered: 200 gives true, while 404 or the -1 default
			// gives false.
			if (responseCode >= 200 && responseCode < 300) messagesManager.setMessageStatus(confirmationId, true);
			else messagesManager.setMessageStatus(confirmationId, false);
			
		}

	}

}
