package com.valdadex.sip.services.rates;

import com.valdadex.sip.services.checkrate.RateListener;
import com.valdadex.sip.services.checkrate.RateResponse;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipStatusListener;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Asks the SIP server for the rate of a prefix with a SIP MESSAGE (text/plain, the prefix) sent
 * to the server's own URI. The server's reply message carries destination, rate and duration,
 * one per line.
 */
public final class SipRateChecker implements RateChecker, SipStatusListener {

	private final SipController sipClient;
	private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
	private String server;

	public SipRateChecker(SipController sipClient) {
		this.sipClient = sipClient;
	}

	@Override
	public final void addListener(RateListener listener) {
		if (listeners.isEmpty()) {
			sipClient.addStatusListener(this);
		}
		listeners.add(listener);
	}

	@Override
	public final void removeListener(RateListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			sipClient.removeStatusListener(this);
		}
	}

	@Override
	public final void checkRate(String prefix) {
		SipAccount account = sipClient.getAccount();
		if (account == null || !sipClient.isRegistered()) {
			Log2.logDebug("SipRateChecker: not registered");
			return;
		}
		server = account.server;
		SipUri to = SipUri.create("", server, null, "");
		sipClient.getMessagesManager().sendMessage(new SipMessage("text/plain", to, null, prefix), "checkrate");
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
		String[] lines = message.getBody().split("\r?\n");
		if (lines.length < 3) {
			return;
		}
		server = null;
		RateResponse response = new RateResponse(lines[0].trim(), lines[1].trim(), lines[2].trim());
		for (RateListener listener : (CopyOnWriteArraySet<RateListener>) listeners) {
			listener.onRateChecked(response);
		}
	}
}
