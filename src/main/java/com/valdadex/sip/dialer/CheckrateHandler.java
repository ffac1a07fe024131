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
			RateResponse rateReponse = (RateResponse) message.obj;
			this.activity.destinationView.setText(rateReponse.destination);
			this.activity.rateView.setText(rateReponse.rate);
			this.activity.durationView.setText(rateReponse.duration);
			break;
		}
	}
}
