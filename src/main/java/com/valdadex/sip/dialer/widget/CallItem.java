/*
 * Holds one call of a CallsList with the selected flag its selection queries read.
 */
package com.valdadex.sip.dialer.widget;

import com.jalvatra.sip.SipCall;

public final class CallItem {

	final CallsList owner;

	boolean selected;

	SipCall call;

	public CallItem(CallsList list, SipCall call) {

		super();

		owner = list;

		this.call = call;

	}

}
