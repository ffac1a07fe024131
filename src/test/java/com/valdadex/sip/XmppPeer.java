package com.valdadex.sip;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Another account on the local prosody (see Prosody), a plain Smack client that accepts every
 * subscription request. Used by the tests and by the launcher's peer: steps.
 */
final class XmppPeer implements PacketListener {

	final XMPPConnection connection;
	/**
	 * Smack calls the listener on its own thread while a test thread polls contains, hence a
	 * copy-on-write list.
	 */
	final List<String> received = new CopyOnWriteArrayList<>();

	XmppPeer(String user, String password, int port) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", port, "localhost");
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		connection.connect();
		connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		connection.addPacketListener(this, new OrFilter(new PacketTypeFilter(Message.class), new PacketTypeFilter(Presence.class)));
		connection.login(user, password, "peer");
	}

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof Presence) {
			System.out.println("peer " + connection.getUser() + " got presence " + packet.getFrom() + " " + ((Presence) packet).getType()
					+ " " + ((Presence) packet).getMode() + " " + ((Presence) packet).getStatus());
			return;
		}
		// The resource is cut off the sender, e.g. "bob@localhost/peer" becomes "bob@localhost",
		// so tests match bare JIDs.
		received.add(packet.getFrom().replaceAll("/.*", "") + ": " + ((Message) packet).getBody());
		System.out.println("peer " + connection.getUser() + " got " + received.get(received.size() - 1));
	}

	/** Launcher step peer:USER=COMMAND ARGS: add JID NAME, send JID TEXT, away TEXT, dnd TEXT, logout. */
	void run(String command) throws Exception {
		// Splits into at most three parts so a name or message text keeps its spaces, e.g. "send
		// x@localhost hi there" gives "send", "x@localhost", "hi there".
		String[] a = command.split(" ", 3);
		// add without a name passes null; send needs the text part to exist. away and dnd send an
		// available presence at priority 0, using the command word as the mode and the rest as
		// status. Unknown commands do nothing.
		if (a[0].equals("add"))
			connection.getRoster().createEntry(a[1], a.length > 2 ? a[2] : null, null);
		else if (a[0].equals("send"))
			send(a[1], a[2]);
		else if (a[0].equals("away") || a[0].equals("dnd"))
			connection.sendPacket(new Presence(Presence.Type.available, command.substring(a[0].length()).trim(), 0, Presence.Mode.valueOf(a[0])));
		else if (a[0].equals("logout"))
			connection.disconnect();
	}

	/**
	 * Sends a chat-type message without waiting for any reply.
	 */
	void send(String jid, String body) {
		Message message = new Message(jid, Message.Type.chat);
		message.setBody(body);
		connection.sendPacket(message);
	}
}
