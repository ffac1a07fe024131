package com.valdadex.sip.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.valdadex.sip.VippieApplication;

/**
 * GlobalDialog activity can be used to display dialogs that are not associated with any particular Activity.
 */
public class GlobalDialog extends Activity implements DialogInterface.OnDismissListener {

	private static int nextId = 0;

	/**
	 * Ids start at 1, so they never clash with the -1 that onCreate reads as "no id".
	 */
	private synchronized static int generateId() {
		return ++nextId;
	}

	/**
	 * Displays a dialog using its DialogFactory.
	 * 
	 * @param factory
	 *        - factory used to display dialog
	 */
	public static void showDialog(final DialogFactory factory) {
		// The factory is parked in a static map under an id, because the Intent can carry only the
		// id and not the object.
		final int id = registerDialog(factory);
		final Context context = VippieApplication.getAppContext();
		final Intent intent = new Intent(context, GlobalDialog.class);
		// This flag is needed because the activity is started from the application context, which
		// has no task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final int id = getIntent().getIntExtra("id", -1);
		if (id != -1) {
			// Each factory can be taken only once. A recreated activity with the same id finds
			// nothing and finishes.
			final DialogFactory factory = takeDialog(id);
			if (factory != null) {
				final Dialog dialog = factory.createDialog(this);
				dialog.setOnDismissListener(this);
				dialog.show();
				return;
			}
		}
		// With no id or no factory there is nothing to show, so the activity closes at once.
		finish();
	}

	/** The activity only carries the dialog, so it closes with it. */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		finish();
	}

	private final static SparseArray pendingDialogs = new SparseArray();

	private synchronized static int registerDialog(final DialogFactory factory) {
		final int id = generateId();
		pendingDialogs.put(id, factory);
		return id;
	}

	private synchronized static DialogFactory takeDialog(final int id) {
		final DialogFactory result = (DialogFactory) pendingDialogs.get(id);
		if (result != null) {
			pendingDialogs.remove(id);
		}
		return result;
	}
}
