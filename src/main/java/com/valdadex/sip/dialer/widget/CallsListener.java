/*
 * Callbacks from CallsList: an item was checked, or a row was tapped.
 */
package com.valdadex.sip.dialer.widget;

import com.jalvatra.sip.SipCall;

public interface CallsListener {

	void onCallsUpdated();

	void onCallSelected(SipCall call);

}
