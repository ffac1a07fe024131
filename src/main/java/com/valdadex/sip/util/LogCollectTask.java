/*
 * AsyncTask that builds the log text through LogCollector.collectLog off the UI thread and offers
 * it for sending by email, showing the owner's progress dialog before it starts and dismissing it
 * when it finishes.
 */
package com.valdadex.sip.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;

import java.util.ArrayList;

final class LogCollectTask extends AsyncTask {

	final LogCollector owner;

	private LogCollectTask(final LogCollector owner) {
		this.owner = owner;
	}

	LogCollectTask(final LogCollector owner, final byte marker) {
		this(owner);
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		// sendLogs passes a single argument list, and collectLog uses only its first element.
		final ArrayList[] args = (ArrayList[]) params;
		final StringBuilder sb = owner.collectLog(args);


		Context context = VippieApplication.getAppContext();


		final String[] emails = context.getResources().getStringArray(R.array.log_send_emails);
		if (emails != null) {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, "Log");
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, emails);
			intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			// Needed because the intent is started from the application context, not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return sb;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		owner.dismissProgress();
	}

	@Override
	protected final void onPreExecute() {
		owner.showProgress();
	}
}
