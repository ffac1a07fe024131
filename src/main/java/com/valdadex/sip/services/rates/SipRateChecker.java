/*
 * Asks the SIP server for the rate of a prefix and reports the reply to RateListeners. The checker
 * listens to the SIP client only while it has listeners. checkRate records the server it messaged,
 * and onMessage accepts one reply from that host before clearing it.
 */
package com.valdadex.sip.services.rates;

import com.valdadex.sip.services.checkrate.RateListener;
import com.valdadex.sip.services.checkrate.RateResponse;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipStatusListener;
import com.jalvatra.sip.SipUri;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Asks the SIP server for the rate of a prefix: a SIP MESSAGE with the prefix to the server, whose
 * reply message carries destination, rate and duration, one a line.
 */
public final class SipRateChecker implements RateChecker, SipStatusListener {

	private final SipController sipClient;
	/**
	 * Copy-on-write, so listeners can be added or removed while a reply is being dispatched.
	 */
	private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
	/**
	 * The host of the pending check, or null when no reply is expected. Only a reply from this
	 * host is taken.
	 */
	private String server;

	public SipRateChecker(SipController sipClient) {
		this.sipClient = sipClient;
	}

	@Override
	public final void addListener(RateListener listener) {
		// Registers with the SIP client only for the first listener.
		if (listeners.isEmpty()) {
			sipClient.addStatusListener(this);
		}
		listeners.add(listener);
	}

	@Override
	public final void removeListener(RateListener listener) {
		listeners.remove(listener);
		// Unregisters from the SIP client once the last listener is gone.
		if (listeners.isEmpty()) {
			sipClient.removeStatusListener(this);
		}
	}

	@Override
	public final void checkRate(String prefix) {
		String to = sipClient.getAccount().server;
		// The message goes to the server with an empty user part. The reply host is recorded only
		// if sending succeeded.
		if (sipClient.getMessagesManager().sendMessage(
				new SipMessage("text/plain", SipUri.create("", to, null, ""), null, prefix), "checkrate")) {
			server = to;
		}
	}

	@Override
	public final void onRegistrationStatus(String code) {
	}

	@Override
	public final void onMessage(SipMessage message) {
		if (server == null || message.getUri() == null || !server.equals(message.getUri().getHost())
				|| message.getBody() == null) {
			return;
		}
		// Handles both CRLF and LF endings. For "Spain\r\n0.02\r\n60" the destination is "Spain",
		// the rate "0.02" and the duration "60". Lines after the third are ignored.
		String[] lines = message.getBody().split("\r?\n");
		// A shorter reply is not a rate answer, and the check stays pending.
		if (lines.length < 3) {
			return;
		}
		// Cleared before dispatch, so later messages from the server are ignored until the next
		// checkRate.
		server = null;
		RateResponse response = new RateResponse(lines[0].trim(), lines[1].trim(), lines[2].trim());
		for (RateListener listener : (CopyOnWriteArraySet<RateListener>) listeners) {
			listener.onRateChecked(response);
		}
	}
}
