package com.valdadex.sip;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Debian's prosody for the tests that need an XMPP server: its own config and data under a temp
 * dir, host "localhost" on 127.0.0.1:5222, plain login without TLS (Smack 3.2.1 has no SCRAM).
 * While another run (a parallel build) holds 5222, a free port is taken instead.
 */
final class Prosody {

	final int port;
	private final File dir;
	private Process process;

	private Prosody(File dir, int port) {
		this.dir = dir;
		this.port = port;
	}

	/** Starts a server with the accounts given as user, password, user, password... */
	static Prosody start(String... users) throws Exception {
		File dir = Files.createTempDirectory("prosody").toFile();
		int port = 5222;
		if (listening(port))
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
		new File(dir, "data").mkdir();
		new File(dir, "certs").mkdir();
		try (PrintWriter w = new PrintWriter(new File(dir, "prosody.cfg.lua"))) {
			w.println("data_path = \"" + dir + "/data\"");
			w.println("pidfile = \"" + dir + "/prosody.pid\"");
			w.println("run_as_root = true");
			w.println("interfaces = { \"127.0.0.1\" }");
			w.println("c2s_ports = { " + port + " }");
			w.println("modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"offline\"; \"ping\" }");
			w.println("modules_disabled = { \"tls\"; \"s2s\" }");
			w.println("c2s_require_encryption = false");
			w.println("allow_unencrypted_plain_auth = true");
			w.println("authentication = \"internal_plain\"");
			w.println("log = { info = \"" + dir + "/prosody.log\" }");
			w.println("VirtualHost \"localhost\"");
		}
		for (int i = 0; i + 1 < users.length; i += 2) {
			Process p = new ProcessBuilder("prosodyctl", "--config", dir + "/prosody.cfg.lua", "register", users[i],
					"localhost", users[i + 1]).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0)
				throw new IOException("prosodyctl register " + users[i] + ": " + out);
		}
		Prosody server = new Prosody(dir, port);
		server.restart();
		return server;
	}

	/** Runs the server again on the same data, after stop or kill. */
	void restart() throws Exception {
		for (int i = 0; listening(port); i++) {
			if (i == 600)
				throw new IOException("port " + port + " stays taken");
			Thread.sleep(200);
		}
		process = new ProcessBuilder("prosody", "--config", dir + "/prosody.cfg.lua")
				.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		for (int i = 0; !listening(port); i++) {
			if (i == 100 || !process.isAlive())
				throw new IOException("prosody did not start: " + new String(Files.readAllBytes(new File(dir, "out.txt").toPath())));
			Thread.sleep(100);
		}
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Kills the server, as a crash or a lost network would end it. */
	void kill() throws Exception {
		process.destroyForcibly();
		process.waitFor();
	}

	void stop() throws Exception {
		kill();
		new ProcessBuilder("rm", "-rf", dir.toString()).start().waitFor();
	}
}
