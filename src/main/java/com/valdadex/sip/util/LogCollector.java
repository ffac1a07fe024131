/*
 * Collects the device log by running logcat and hands it to an email intent, with a progress
 * dialog shown meanwhile. sendLogs builds extra logcat arguments and starts a LogCollectTask,
 * which calls collectLog in the background and showProgress and dismissProgress around it. The
 * dialog is shown through GlobalDialog via a LogDialogFactory, and cancelling it calls cancelTask.
 */
package com.valdadex.sip.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.util.Log2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public final class LogCollector {

	public final void sendLogs() {
		final ArrayList args = new ArrayList();

		// Extra arguments follow "logcat -d": "-v" with the filter value, then each recipient
		// entry as its own argument.
		if (logFilter != null) {
			args.add("-v");
			args.add(logFilter);
		}

		if (recipients != null) {
			for (final String recipient : recipients)
				args.add(recipient);
		}

		task = (LogCollectTask) new LogCollectTask(this, (byte) 0)
				.execute(new ArrayList[] { args });
	}

	StringBuilder collectLog(final ArrayList... args) {
		StringBuilder sb = new StringBuilder();
		try {
			final ArrayList logcatArgs = new ArrayList();
			logcatArgs.add("logcat");
			logcatArgs.add("-d");
			final ArrayList userArgs;
			if (args != null && args.length > 0) {
				userArgs = args[0];
			}
			else {
				userArgs = null;
			}
			if (userArgs != null) {
				logcatArgs.addAll(userArgs);
			}
			final String[] commands = new String[logcatArgs.size()];
			logcatArgs.toArray(commands);
			// With -d logcat dumps the current buffer and exits, so the read loop below ends at
			// end of stream.
			final Process process = Runtime.getRuntime().exec(commands);

			final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// readLine strips line endings, so each line is re-terminated with the platform
				// separator.
				sb.append(line);
				sb.append(LINE_SEPARATOR);
			}
			bufferedReader.close();
			process.destroy();
			
			// Keep only the last 100000 chars of the log
			int newStart = Math.max(sb.length() - 100000, 0);
			// E.g. 250000 chars gives newStart 150000 and drops the oldest text; under 100000
			// chars nothing is cut.
			if (newStart > 0) {
				sb.delete(0, newStart);
			}
			
			Context context = VippieApplication.getAppContext();
			StringBuffer info = new StringBuffer();
			
			info.append(String.format("Date: %s", new Date())).append(LINE_SEPARATOR);
			info.append(String.format("Device: %s (%s)",android.os.Build.MODEL, android.os.Build.VERSION.RELEASE)).append(LINE_SEPARATOR);
			info.append(String.format("Package version: %s", this.getAppVersion(context)));
			
			String infoStr = info.toString();

			// Inserting at 0 reverses the order, so the text starts with a separator, then the
			// three info lines, three separators and the log; the version line has no terminator
			// of its own, which leaves two blank lines before the log.
			sb.insert(0, LINE_SEPARATOR);
			sb.insert(0, LINE_SEPARATOR);
			sb.insert(0, LINE_SEPARATOR);
			sb.insert(0, infoStr);
			sb.insert(0, LINE_SEPARATOR);

		}
		catch (final IOException e) {
			// On failure the text gathered so far is returned without header or trimming.
			Log2.logError("CollectLogTask.doInBackground failed", e);
		}
		return sb;
	}

	private LogCollectTask task;

	private String[] recipients;
	private String logFilter;
	private LogDialogFactory dialogFactory;

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	final void cancelTask() {
		// Only a running task is cancelled; cancel(true) interrupts its thread, and AsyncTask then
		// skips onPostExecute.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
	}
	
	private static String getAppVersion(Context context) {
	    String appVersion = "?";
	    try {
	    	appVersion = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
	    } catch ( PackageManager.NameNotFoundException e ) {}
	    return appVersion;
	}

	final synchronized void showProgress() {
		// The factory is created and shown once; while it is set, further calls do nothing.
		if (dialogFactory == null) {
			dialogFactory = new LogDialogFactory(this, (byte) 0);
			GlobalDialog.showDialog(dialogFactory);
		}
	}

	public final synchronized void dismissProgress() {
		// Expects showProgress to have run, as onPreExecute does, since dialogFactory is null
		// before that.
		dialogFactory.dismiss();
	}
}
