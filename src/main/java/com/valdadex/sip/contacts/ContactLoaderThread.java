package com.valdadex.sip.contacts;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the contact rows off the UI thread and posts them (what 0, a ContactItem[]) to the
 * handler, unless destroy() was called first.
 */
final class ContactLoaderThread extends Thread {

	private final Handler handler;
	private final int filterFlags;
	private final ItemSource[] sources;
	private volatile boolean destroyed;

	ContactLoaderThread(Handler handler, int filterFlags, ItemSource[] sources) {
		this.handler = handler;
		this.filterFlags = filterFlags;
		this.sources = sources;
	}

	@Override
	public final void run() {
		List items = new ArrayList();
		for (int i = 0; i < sources.length && !destroyed; i++) {
			sources[i].populateContacts(items, filterFlags);
		}
		if (!destroyed) {
			handler.sendMessage(handler.obtainMessage(0, items.toArray(new ContactItem[items.size()])));
		}
	}

	/**
	 * The rows of this load are dropped.
	 */
	public final void destroy() {
		destroyed = true;
	}
}
