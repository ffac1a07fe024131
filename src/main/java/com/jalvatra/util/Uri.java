/*
 * Holds an address as user, host, password and port strings, with a scheme supplied by getScheme,
 * and renders it as text. init is the one place the four fields are set, and it clears both cached
 * strings so toShortString and toFullString rebuild them on their next call. Instances can go back
 * to a per-class pool with recycle and come out again with obtain. writeToParcel writes the four
 * fields in the order the Parcel constructor reads them, so the two must change together.
 */
package com.jalvatra.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdadex.sip.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ParseException;

public class Uri implements Parcelable {

	/**
	 * Keyed by exact runtime class, each value being a bounded queue of recycled instances; every
	 * access is synchronized on this map.
	 */
	private static final Map pools = new HashMap();

	public static final Parcelable.Creator CREATOR = new UriCreator();

	private String user;
	private String host;
	private String password;
	private String port;

	private String cachedShortString;
	private String cachedFullString;

	protected Uri() {
	}

	protected Uri(Parcel in) {
		init(
				in.readString(),
				in.readString(),
				in.readString(),
				in.readString()
		);
	}

	public Uri(String user, String host, String password, String port) {
		init(user, host, password, port);
	}

	public final String getUser() {
		return user;
	}

	public final String getHost() {
		return host;
	}

	public final String getPassword() {
		return password;
	}

	public String getScheme() {
		return "";
	}

	public final String getPort() {
		return port;
	}

	protected final void init(String user, String host, String password, String port) {
		this.user = user;
		this.host = host;
		this.password = password;
		this.port = port;

		this.cachedShortString = null;
		this.cachedFullString = null;
	}

	/**
	 * Each string is built only while its cache is null, and the password appears in neither.
	 * Example: user "alice", host "h", port ":5060" and scheme "sip" give short "alice@h:5060" and
	 * full "sip:alice@h:5060"; with a blank host they give "alice" and "sip:alice:5060". The base
	 * getScheme returns "", so a plain Uri gets no prefix.
	 */
	private void buildStrings() {
		if (cachedShortString == null) {
			if (!StringUtils.isBlank(host))
				cachedShortString = String.format("%s@%s%s", user, host, port);
			else
				cachedShortString = user;
		}

		if (cachedFullString == null) {
			final String scheme = getScheme();
			final String schemeWithColon = StringUtils.isBlank(scheme) ? "" : scheme + ":";

			if (!StringUtils.isBlank(host))
				cachedFullString = String.format("%s%s@%s%s", schemeWithColon, user, host, port);
			else
				cachedFullString = String.format("%s%s%s", schemeWithColon, user, port);
		}
	}

	public final String toFullString() {
		buildStrings();

		return cachedFullString;
	}

	public final String toShortString() {
		buildStrings();

		return cachedShortString;
	}

	public boolean isValid() {
		return !StringUtils.isBlank(user) && !StringUtils.isBlank(host);
	}

	@Override
	public String toString() {
		return toFullString();
	}

	/**
	 * Returns null when no instance of cls has been recycled; a returned instance still holds its
	 * old fields, so callers must init it before use.
	 */
	protected static Uri obtain(final Class cls) {
		Uri instance = null;

		synchronized (pools) {
			final Queue pool = (Queue) pools.get(cls);
			if (pool != null) {
				instance = (Uri) pool.poll();
			}
		}

		return instance;
	}

	public final void recycle() {
		final Class cls = this.getClass();

		synchronized (pools) {
			Queue pool = (Queue) pools.get(cls);
			if (pool == null) {
				// Each pool keeps at most 20 instances; once it is full, offer returns false and
				// the extra instance is not kept.
				pool = new ArrayBlockingQueue(20);
				pools.put(cls, pool);
			}

			pool.offer(this);
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;

		if (o != null) {
			if (o == this) {
				equals = true;
			}
			else if (o.getClass() == getClass()) {
				final Uri uri = (Uri) o;
				final String fullString1 = uri.toFullString();
				final String fullString2 = toFullString();
				equals = fullString1.equals(fullString2);
			}
		}

		return equals;
	}

	@Override
	public int hashCode() {
		// A host-only address has a null user, which hashes as 0.
		return user != null ? user.hashCode() : 0;
	}

	/**
	 * find, not matches, is used, so leading whitespace is skipped. ParseException is thrown only
	 * when s has no non-space character. "sip:alice@h" gives user "alice" and host "h". "sip:h"
	 * gives user null and host "h". Text with no ':' or '@' becomes the user with a null host. The
	 * scheme is not stored and the password is null; a port after the host keeps its colon
	 * ("sip:alice@h:5060" gives port ":5060"), else the port is "".
	 */
	public static Uri parse(String s, Uri uri) {
		final Pattern p = Pattern.compile("(?:([^\\s:@]+):|)(?:(\\S+)@|)([^\\s:]+)(:\\d+|)");
		final Matcher m = p.matcher(s);

		if (!m.find()) {
			throw new ParseException();
		}

		// A scheme prefix or a user@ part matched. When neither did, group 0 becomes the user,
		// which is the matched text rather than all of s, so "alice bob" gives user "alice".
		if ( (m.group(1) != null) || (m.group(2) != null) ) {
			uri.init(m.group(2), m.group(3), null, m.group(4));
		}
		else {
			uri.init(m.group(0), null, null, "");
		}

		return uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(user);
		dest.writeString(host);
		dest.writeString(password);
		dest.writeString(port);
	}
}
