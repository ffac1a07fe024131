/*
 * Stand-in for the provider's callback service (http://sip.provider.example/vsservices/callback.aspx,
 * the server that has the phone switch call the source and the destination number and join them),
 * which can't be had here. A plain HTTP server (the JDK's com.sun.net.httpserver) that runs and tests
 * reach as the HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<its port>), so the client's URL
 * stays. It answers login, connect, getStatus, hangUp and end with the XML that CallbackClient reads
 * (<response><code>..</code><guid>..</guid></response>), from the requests it gets: a login opens a
 * session (guid) and places its call, connect places another call in the session, and a call's status
 * moves on with time (source alerting, source connected, destination alerting, both connected) until
 * it is hung up. It calls nobody. On its own: java stubs/com/valdadex/sip/services/callback/CallbackServer.java PORT
 */
package com.valdadex.sip.services.callback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CallbackServer {

	/** Statuses of a call, one per step: source alerting, source connected, destination alerting, clients connected. */
	private static final int[] PROGRESS = {27, 28, 26, 9};

	private final HttpServer server;
	private final long stepMillis;
	/** guid -> {start of the current call, time it was hung up or 0} */
	private final Map<String, long[]> sessions = new ConcurrentHashMap<>();
	/** Parameters of the last login or connect. */
	public volatile Map<String, String> lastCall;

	public CallbackServer(int port, long stepMillis) throws IOException {
		this.stepMillis = stepMillis;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/vsservices/callback.aspx", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getSessionCount() {
		return sessions.size();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String guid = q.get("guid");
		long[] session = guid == null ? null : sessions.get(guid);
		long now = System.currentTimeMillis();
		int code;
		if (guid == null) {
			code = isBlank(q.get("login")) || isBlank(q.get("password")) ? 2 : checkCall(q);
			if (code == 100) {
				guid = UUID.randomUUID().toString().replace("-", "");
				sessions.put(guid, new long[] {now, 0});
				code = 103;
			}
		} else if (session == null) {
			code = 102;
		} else if ("connect".equals(q.get("cmd"))) {
			code = checkCall(q);
			if (code == 100) {
				session[0] = now;
				session[1] = 0;
			}
		} else if ("getStatus".equals(q.get("cmd"))) {
			code = session[1] != 0 ? 4 : PROGRESS[(int) Math.min(PROGRESS.length - 1, (now - session[0]) / stepMillis)];
		} else if ("hangUp".equals(q.get("cmd"))) {
			session[1] = now;
			code = 100;
		} else if ("end".equals(q.get("cmd"))) {
			sessions.remove(guid);
			code = 100;
		} else {
			code = 104;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><code>" + code + "</code>"
				+ (code == 103 ? "<guid>" + guid + "</guid>" : "") + "</response>";
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** 100 for a call that can be placed, else the code of what is wrong with it. */
	private int checkCall(Map<String, String> q) {
		String source = q.get("source");
		String dest = q.get("dest");
		if (source == null || !source.matches("\\+?[0-9]+")) {
			return 24;
		}
		if (dest == null || !dest.matches("\\+?[0-9]+")) {
			return 25;
		}
		if (!"1".equals(q.get("type")) && !"2".equals(q.get("type"))) {
			return 104;
		}
		lastCall = q;
		return 100;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static void main(String[] args) throws IOException {
		CallbackServer server = new CallbackServer(Integer.parseInt(args[0]), 2000);
		System.out.println("callback stand-in on 127.0.0.1:" + server.getPort());
	}
}
