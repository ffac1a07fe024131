package com.valdadex.sip.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valdadex.sip.R;
import com.jalvatra.util.Uri;

/**
 * The address field of a new conversation. Its pick button lets the user choose the address among
 * the contacts; the mode is the kind of address wanted (1 SIP number, 2 XMPP).
 */
public final class AddressInputPanel implements View.OnClickListener {

	private static final int REQUEST_PICK_ADDRESS = 201;

	private final Activity activity;
	private final View panel;
	private final EditText editText;
	private int mode = 1;

	public AddressInputPanel(Activity activity) {
		this.activity = activity;
		panel = activity.findViewById(R.id.messages_address_panel);
		editText = (EditText) activity.findViewById(R.id.edt_message_address);
		activity.findViewById(R.id.btn_message_address_pick).setOnClickListener(this);
	}

	public final void setHint(int resId) {
		editText.setHint(resId);
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final EditText getEditText() {
		return editText;
	}

	public final void setVisible(boolean visible) {
		panel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, ContactsActivity.class);
		ContactsActivity.putMode(ContactsMode.PICK_PHONE_NUMBER, intent);
		intent.putExtra("contact_number_types_filter", mode);
		activity.startActivityForResult(intent, REQUEST_PICK_ADDRESS);
	}

	/**
	 * Puts the picked address in the field; false for the results of other requests.
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_ADDRESS) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = (Uri) data.getParcelableExtra("uri");
			if (uri != null) {
				editText.setText(uri.toShortString());
			}
		}
		return true;
	}
}
