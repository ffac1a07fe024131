/*
 * Reacts to the HTML of each top-up web page, which TopUpWebViewClient's script sends through
 * onPageLoaded after the page loads. A page containing "canceled" is searched for a resultcode
 * value of the form first_second, and a matching toast is shown before the screen closes.
 * "approved" shows a confirmation, notifies TopUpActivity and closes, while a page with a
 * transaction tag simply closes. Each call then sets noPreviousPage from whether the page contains
 * "Previous".
 */
package com.valdadex.sip.dialer;

import android.widget.Toast;

import com.valdadex.sip.R;
import com.jalvatra.util.Log2;

public final class TopUpPageCallback {

	final TopUpActivity activity;
	
	TopUpPageCallback(TopUpActivity activity) {
		this.activity = activity;
	}
	
	public final void onPageLoaded(String html) {
		String logMessage = "Html obtained from page" + html;
		Log2.check();
		
		// The checks run in order, so a page containing both "canceled" and "approved" is treated
		// as canceled.
		if(html.contains("canceled")) {
			try {
				if (html != null) {

					// Takes the text between the resultcode tags. A missing closing tag makes the
					// end index -1, so substring throws and the catch shows the generic canceled
					// toast.
					String resultCode = html.substring(
							html.indexOf("<resultcode>") + "<resultcode>".length(),
							html.indexOf("</resultcode>"));
					// Example: "41_7" splits into "41" and "7" and shows voucher-used, "41_1"
					// shows voucher-wrong, "41_3" shows unknown, and "12_1" shows plain canceled.
					// A code with no underscore, or one that starts with it, also shows plain
					// canceled.
					if (resultCode.indexOf("_") > 0) {
						String firstValue = resultCode.substring(0,
								resultCode.indexOf("_"));
						String secondValue = resultCode.substring(resultCode
								.indexOf("_") + 1);
						if ("41".equals(firstValue) && secondValue != null) {
							if ("1".equals(secondValue)) {
								Toast.makeText(
										activity.getApplicationContext(),
										activity.getText(R.string.transaction_voucher_wrong),
										Toast.LENGTH_LONG).show();
							} else if ("7".equals(secondValue)) {
								Toast.makeText(
										activity.getApplicationContext(),
										activity.getText(R.string.transaction_voucher_used),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										activity.getApplicationContext(),
										activity.getText(R.string.transaction_unknown),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(activity.getApplicationContext(),
									activity.getText(R.string.transaction_canceled),
									Toast.LENGTH_LONG).show();
						}
						String errorMessage = "TopUp cancel error code: " + resultCode + " "
								+ firstValue + " " + secondValue;
						Log2.check();
					} else {
						Toast.makeText(activity.getApplicationContext(),
								activity.getText(R.string.transaction_canceled),
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity.getApplicationContext(),
						activity.getText(R.string.transaction_canceled),
						Toast.LENGTH_LONG).show();
			}
				// Reached after every canceled outcome, including the exception path.
				activity.finish();		
		} else 	if(html.contains("approved")) {
			Toast.makeText(activity.getApplicationContext(),
					"Transaction approved", Toast.LENGTH_LONG).show();
			TopUpActivity.onTransactionApproved();
			activity.finish();
		} else if(html.contains("<transaction>")) {
			activity.finish();
		} 
		
		// Evaluated for every page, including pages that have just finished the activity.
		if(!html.contains("Previous")) {
			activity.noPreviousPage = true;
		} else {
			activity.noPreviousPage = false;
		}
	}
}
