package com.jalvatra.sip;

import com.jalvatra.util.Uri;

/**
 * A sip: URI. The port is kept as util.Uri keeps it, with its colon (":5070"), or "" when none
 * was given. Instances are pooled per class through util.Uri.obtain/recycle.
 */
public final class SipUri extends Uri {

	private String displayName;
	private String params;

	private SipUri() {
	}

	public SipUri(SipUri uri) {
		init(uri.getUser(), uri.getHost(), uri.getPassword(), uri.getPort());
		displayName = uri.displayName;
		params = uri.params;
	}

	public SipUri(String user, String host, int port, String params) {
		init(user, host, null, port > 0 ? ":" + port : "");
		this.params = params;
	}

	private static SipUri obtain() {
		SipUri uri = (SipUri) obtain(SipUri.class);
		if (uri == null) {
			uri = new SipUri();
		}
		return uri;
	}

	/**
	 * Accepts "Name" &lt;sip:user@host:port;params&gt;, sip:user@host;params, user@host and a
	 * bare user or number. Without '@', sip:h is a host with an empty user (as in util.Uri) and text
	 * without the scheme is a user with no host. null gives null.
	 */
	public static SipUri parse(String s) {
		if (s == null) {
			return null;
		}
		String text = s.trim();
		String name = null;
		int lt = text.indexOf('<');
		if (lt >= 0) {
			name = text.substring(0, lt).trim();
			if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
				name = name.substring(1, name.length() - 1);
			}
			int gt = text.indexOf('>', lt);
			text = gt >= 0 ? text.substring(lt + 1, gt) : text.substring(lt + 1);
		}
		boolean scheme = true;
		if (text.startsWith("sip:")) {
			text = text.substring(4);
		} else if (text.startsWith("sips:")) {
			text = text.substring(5);
		} else {
			scheme = false;
		}
		String parameters = "";
		int semi = text.indexOf(';');
		if (semi >= 0) {
			parameters = text.substring(semi + 1);
			text = text.substring(0, semi);
		}
		String user = text;
		String host = null;
		int at = text.lastIndexOf('@');
		if (at >= 0) {
			user = text.substring(0, at);
			host = text.substring(at + 1);
		} else if (scheme) {
			user = "";
			host = text;
		}
		return create(user, host, name != null && name.length() > 0 ? name : null, parameters);
	}

	/**
	 * host may carry the port ("host:5070").
	 */
	public static SipUri create(String user, String host, String displayName, String params) {
		String port = "";
		if (host != null) {
			int colon = host.lastIndexOf(':');
			if (colon >= 0) {
				port = host.substring(colon);
				host = host.substring(0, colon);
			}
			if (host.length() == 0) {
				host = null;
			}
		}
		SipUri uri = obtain();
		uri.init(user, host, null, port);
		uri.displayName = displayName;
		uri.params = params != null ? params : "";
		return uri;
	}

	public static SipUri withDomain(SipUri uri, String domain) {
		return create(uri.getUser(), domain, uri.displayName, uri.params);
	}

	public static boolean isNumber(String s) {
		return s != null && s.matches("\\+?[0-9*#]+");
	}

	@Override
	public final String getScheme() {
		return "sip";
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final String getParameters() {
		return params;
	}

	public final boolean lacksDomain() {
		return getHost() == null || getHost().length() == 0;
	}

	/**
	 * A user or number is enough: a call adds the account's domain to an address that has none
	 * (App.withOutboundProxy).
	 */
	@Override
	public final boolean isValid() {
		return !isIncomplete();
	}

	/**
	 * True when the user part is missing, as in sip:host.
	 */
	public final boolean isIncomplete() {
		return getUser() == null || getUser().trim().length() == 0;
	}

	/**
	 * sip:user@host:port;params
	 */
	public final String getUriString() {
		String uri = isIncomplete() && !lacksDomain() ? "sip:" + getHost() + getPort() : toFullString();
		if (params != null && params.length() > 0) {
			uri = uri + ";" + params;
		}
		return uri;
	}

	public final String getDisplayString() {
		if (displayName != null) {
			return "\"" + displayName + "\" <" + getUriString() + ">";
		}
		return getUriString();
	}
}
