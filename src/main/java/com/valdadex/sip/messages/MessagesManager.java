package com.valdadex.sip.messages;

import com.jalvatra.messages.InstantMessage;
import com.jalvatra.messages.MessagesProvider;
import com.jalvatra.messages.MessagesUiApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the messages of each type in its repository (index = message type) and tells the
 * listeners about changes. Pending messages wait here for their send status.
 */
public final class MessagesManager implements MessagesProvider {

	private static MessagesManager instance;

	private final MessageRepository[] repositories = new MessageRepository[] {
		new SipMessageRepository(), new XmppMessageRepository() };
	private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
	private final Map pending = new HashMap();

	private MessagesManager() {
	}

	public static synchronized MessagesManager getInstance() {
		if (instance == null) {
			instance = new MessagesManager();
		}
		return instance;
	}

	@Override
	public final InstantMessage addMessage(InstantMessage message, boolean isPending) {
		repositories[message.getType()].save(message);
		if (message.getId() >= 0) {
			if (isPending) {
				synchronized (pending) {
					pending.put(message.getStatusKey(), message);
				}
			}
			notifyChanged(message.getType());
			notifyMessage(message);
		}
		return message;
	}

	@Override
	public final void updateMessage(InstantMessage message) {
		repositories[message.getType()].update(message);
		// a send status is announced as a change too, so that a load which read the row before
		// it was stored is followed by one that reads it; read marks come from the loads themselves
		if (!message.isIncoming()) {
			notifyChanged(message.getType());
		}
		notifyMessage(message);
	}

	@Override
	public final InstantMessage getMessage(int type, long id) {
		return repositories[type].getById(id);
	}

	@Override
	public final Vector getMessages(int type, String address) {
		return repositories[type].getByAddress(address);
	}

	@Override
	public final Vector getThreads(int type) {
		return repositories[type].getThreads();
	}

	@Override
	public final void delete(int type, long id) {
		repositories[type].deleteById(id);
		notifyChanged(type);
	}

	@Override
	public final void deleteThread(int type, String address) {
		repositories[type].deleteByAddress(address);
		notifyChanged(type);
	}

	@Override
	public final void setMessageStatus(String key, boolean sent) {
		InstantMessage message;
		synchronized (pending) {
			message = (InstantMessage) pending.remove(key);
		}
		// a resent SIP message is not pending; its key is its id
		if (message == null && key != null && key.matches("\\d+")) {
			message = getMessage(0, Long.parseLong(key));
		}
		if (message != null) {
			message.setSent(sent);
			updateMessage(message);
		}
	}

	@Override
	public final boolean isPending(InstantMessage message) {
		InstantMessage waiting;
		synchronized (pending) {
			waiting = (InstantMessage) pending.get(message.getStatusKey());
		}
		return waiting != null && waiting.getType() == message.getType();
	}

	@Override
	public final void addListener(MessagesUiApi listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(MessagesUiApi listener) {
		listeners.remove(listener);
	}

	private void notifyChanged(int type) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((MessagesUiApi) i.next()).onMessagesChanged(type);
		}
	}

	private void notifyMessage(InstantMessage message) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((MessagesUiApi) i.next()).onMessageReceived(message);
		}
	}
}
