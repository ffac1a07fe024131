package com.valdadex.sip.contacts;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.jalvatra.sip.SipUri;

/**
 * The watchers of the own SIP presence with one permission, by the extra "type": 1 pending,
 * 2 allowed, 3 denied. Tapping one lets the user allow or deny it.
 */
public class PresenceSubscriptionsList extends ListActivity {

	/** Permission of each type: allowed 1, blocked 2, pending 3 */
	private static final int[] PERMISSIONS = { 0, 3, 1, 2 };

	SipUri[] uris;

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	final void load() {
		int type = getIntent().getIntExtra("type", 1);
		uris = VippieApplication.getSipManager().getPresenceManager().getUrisByType(PERMISSIONS[type]);
		String[] addresses = new String[uris.length];
		for (int i = 0; i < uris.length; i++) {
			addresses[i] = uris[i].getDisplayString();
		}
		setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, addresses));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		String[] choices = { getString(R.string.presence_subscriptions_allowed), getString(R.string.presence_subscriptions_denied) };
		// A tab's activity has no window of its own for dialogs; the tab host's is used.
		new AlertDialog.Builder(getParent() != null ? getParent() : this)
			.setTitle(uris[position].getDisplayString())
			.setItems(choices, new PermissionChoiceListener(this, uris[position]))
			.show();
	}
}
