/*
 * Passes the registration state from each broadcast's extras to
 * SipManager.onRegistrationStateChanged; a missing value reads as 0.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RegStateReceiver extends BroadcastReceiver {

	final SipManager manager;
	RegStateReceiver(SipManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		int regState = intent.getExtras().getInt("EXTRA_REGSTATE");
		manager.onRegistrationStateChanged(regState);
	}
}
