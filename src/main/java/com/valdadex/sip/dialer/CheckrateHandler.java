/*
 * Shows a rate lookup result on the rate-check screen. Message code 1 carries the RateResponse
 * that CheckrateListener posts, and its destination, rate and duration are written into the three
 * matching text views.
 */
package com.valdadex.sip.dialer;

import android.os.Handler;
import android.os.Message;

import com.valdadex.sip.services.checkrate.RateResponse;

final class CheckrateHandler extends Handler {

	final CheckrateActivity activity;
	
	CheckrateHandler(CheckrateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			RateResponse rateResponse = (RateResponse) message.obj;
			this.activity.destinationView.setText(rateResponse.destination);
			this.activity.rateView.setText(rateResponse.rate);
			this.activity.durationView.setText(rateResponse.duration);
			break;
		}
	}
}
