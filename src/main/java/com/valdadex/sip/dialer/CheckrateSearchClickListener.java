/*
 * Search button handler: it stores the current text of the prefix input on the activity and then
 * asks the activity to check the rate.
 */
package com.valdadex.sip.dialer;

import android.view.View;

final class CheckrateSearchClickListener implements View.OnClickListener {
	
	final CheckrateActivity activity;
	
	CheckrateSearchClickListener(CheckrateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.prefix = this.activity.prefixInput.getText().toString();
		this.activity.checkRate();
	}
}
