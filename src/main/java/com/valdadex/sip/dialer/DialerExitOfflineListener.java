/*
 * The offline exit choice disconnects the current SIP account, if there is one; with no account
 * the click does nothing. The dialer itself is not closed here.
 */
package com.valdadex.sip.dialer;

import android.content.DialogInterface;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.sip.SipAccount;

final class DialerExitOfflineListener implements DialogInterface.OnClickListener {

	final DialerActivity activity;
	
	DialerExitOfflineListener(DialerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		SipAccount account = VippieApplication.getSipManager().getAccount();
		
		if (account != null) {
			account.disconnect();
		}
	}
}
