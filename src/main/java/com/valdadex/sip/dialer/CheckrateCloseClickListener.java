/*
 * Click handler that closes the rate-check screen by finishing its activity.
 */
package com.valdadex.sip.dialer;

import android.view.View;

final class CheckrateCloseClickListener implements View.OnClickListener {

	final CheckrateActivity activity;

	CheckrateCloseClickListener(CheckrateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}
}
