package com.valdadex.sip.messages;

import android.os.Handler;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.messages.MessageThread;

import java.util.Vector;

/**
 * Loads the threads of one message type off the UI thread and posts them (what 0, arg1 = type) to
 * the handler; a detached loader posts nothing.
 */
class MessageLoader extends Thread {

	private final int[] messageTypes;
	private volatile Handler handler;

	MessageLoader(int messageType) {
		this(new int[] { messageType });
	}

	MessageLoader(int[] messageTypes) {
		this.messageTypes = messageTypes;
	}

	final void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		for (int i = 0; i < messageTypes.length; i++) {
			int type = messageTypes[i];
			Vector threads = VippieApplication.getMessagesManager().getThreads(type);
			// SIP threads are named after the phonebook contact of their address.
			if (type == 0) {
				for (int j = 0; j < threads.size(); j++) {
					MessageThread thread = (MessageThread) threads.get(j);
					thread.setContactRef(VippieApplication.getContactsManager().findContact(thread.getAddress(), true));
				}
			}
			Handler target = handler;
			if (target != null) {
				target.sendMessage(target.obtainMessage(0, type, 0, threads));
			}
		}
	}
}
