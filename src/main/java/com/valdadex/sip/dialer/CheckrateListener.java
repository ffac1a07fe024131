/*
 * Forwards each rate lookup result to the rate-check screen's handler as message code 1, where
 * CheckrateHandler fills in the result views.
 */
package com.valdadex.sip.dialer;

import com.valdadex.sip.services.checkrate.RateListener;
import com.valdadex.sip.services.checkrate.RateResponse;

final class CheckrateListener implements RateListener {

	final CheckrateActivity activity;
	
	CheckrateListener(CheckrateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRateChecked(RateResponse rateResponse) {
		this.activity.handler.sendMessage(this.activity.handler.obtainMessage(1,rateResponse));
	}
}
