package com.valdadex.sip.messages;

/**
 * Loads the threads of every message type.
 */
final class ThreadsLoader extends MessageLoader {

	ThreadsLoader(byte ignored) {
		super(MsgThreadsActivity.getMessageTypes());
	}
}
