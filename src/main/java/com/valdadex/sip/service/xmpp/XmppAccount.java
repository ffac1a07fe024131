package com.valdadex.sip.service.xmpp;

import org.apache.commons.lang.StringUtils;

/**
 * The XMPP account as the settings give it. Status 7 means unavailable; the host, port and
 * service name say where to connect.
 */
public final class XmppAccount {

	private final boolean enabled;
	private final String username;
	private final String password;
	private final String host;
	private final int port;
	private final String server;
	private final String resource;
	private final int status;
	private final String statusText;

	/**
	 * The empty account of an idle manager: disabled, with no login data.
	 */
	public XmppAccount() {
		this(false, "", "", "", 0, "", null, 2, "");
	}

	public XmppAccount(final boolean enabled, final String username, final String password, final String host,
	                   final int port, final String server, final String resource, final int status,
	                   final String statusText) {
		this.enabled = enabled;
		this.username = username;
		this.password = password;
		this.host = host;
		this.port = port;
		this.server = server;
		this.resource = resource;
		this.status = status;
		this.statusText = statusText;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final String getUsername() {
		return username;
	}

	public final String getPassword() {
		return password;
	}

	public final String getHost() {
		return host;
	}

	public final int getPort() {
		return port;
	}

	/**
	 * The XMPP service (domain) name; empty when it is the host itself.
	 */
	public final String getServer() {
		return server;
	}

	public final String getResource() {
		return resource;
	}

	public final int getStatus() {
		return status;
	}

	public final String getStatusText() {
		return statusText;
	}

	/**
	 * A user name that holds a domain is the JID itself. Otherwise the domain is the service name,
	 * or the host when no service is set.
	 */
	public final String getJid() {
		if (StringUtils.isEmpty(username) || username.indexOf('@') >= 0) {
			return username;
		}
		return username + "@" + (StringUtils.isEmpty(server) ? host : server);
	}

	public final boolean isValid() {
		return !StringUtils.isEmpty(host) && port > 0 && !StringUtils.isEmpty(username);
	}

	@Override
	public final String toString() {
		return String.format("%s (%s:%d) status: %d %s", getJid(), host, port, status, statusText);
	}
}
