/*
 * Shows one phonebook contact as a scrolling page of buttons, one per address, built in code
 * rather than from a layout. onCreate picks one of three paths: show a known contact, ask the
 * phonebook's insert screen to add a contact for a bare SIP address, or finish. When the insert
 * returns, onActivityResult stores the SIP address as the new contact's SIP number before showing
 * it. onClick either saves the edited SIP number (edit mode only) or acts on the tapped address.
 */
package com.valdadex.sip.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactEntry;

/**
 * A phonebook contact (extra "EXTRA_CONTACT_ID") with its addresses; tapping one calls it or opens
 * the chat. With ACTION_EDIT the contact's SIP number can be set. Given only a SIP address
 * ("EXTRA_CONTACT_SIP_URI"), the phonebook first adds a contact for it.
 */
public class ContactInfoActivity extends Activity implements View.OnClickListener {

	private Contact contact;
	private String sipUri;
	private EditText sipNumberEdit;
	private Button saveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactsManager manager = ContactsManager.getInstance();
		// A missing id extra is read as -1.
		contact = manager.findById(getIntent().getLongExtra("EXTRA_CONTACT_ID", -1));
		sipUri = getIntent().getStringExtra("EXTRA_CONTACT_SIP_URI");
		if (contact != null) {
			show();
		} else if (sipUri != null) {
			Intent intent = manager.getInsertContactIntent();
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, sipUri);
			// The request code is ignored on return, since this activity starts nothing else for a
			// result.
			startActivityForResult(intent, 0);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContactsManager manager = ContactsManager.getInstance();
		// A cancelled insert gives no contact and the activity finishes. On success, the newest
		// contact is taken to be the one just added.
		Contact added = resultCode == RESULT_OK ? manager.getLastAddedContact() : null;
		if (added != null) {
			// setSipNumber drops the cached list, so the findById that follows reloads it, and the
			// contact comes back with its SIP entry first.
			manager.setSipNumber(added, sipUri);
			contact = manager.findById(added.getId());
			show();
		} else {
			finish();
		}
	}

	private void show() {
		setTitle(contact.getDisplayName());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		Bitmap photo = ContactsManager.getInstance().loadPhoto(contact, null);
		ImageView photoView = new ImageView(this);
		if (photo != null) {
			photoView.setImageBitmap(photo);
		} else {
			photoView.setImageResource(R.drawable.ic_list_contact);
		}
		layout.addView(photoView);
		TextView nameView = new TextView(this);
		nameView.setTextSize(22);
		nameView.setText(VippieApplication.resolveDisplayName(contact, null));
		layout.addView(nameView);

		ContactEntry[] entries = contact.getEntries();
		for (int i = 0; i < entries.length; i++) {
			Button entryButton = new Button(this);
			entryButton.setText(entries[i].getLabel() + ": " + entries[i].getValue());
			// The tag carries the entry to onClick, which turns it into a call or chat address.
			entryButton.setTag(entries[i]);
			entryButton.setOnClickListener(this);
			layout.addView(entryButton);
		}

		// The SIP number editor and save button exist only in edit mode. Otherwise saveButton
		// stays null, so no tapped view can equal it in onClick.
		if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
			sipNumberEdit = new EditText(this);
			sipNumberEdit.setSingleLine();
			sipNumberEdit.setHint(R.string.contacts_enter_sip_uri_hint);
			sipNumberEdit.setText(ContactsManager.getInstance().getSipNumber(contact));
			layout.addView(sipNumberEdit);
			saveButton = new Button(this);
			saveButton.setText(R.string.button_ok);
			saveButton.setOnClickListener(this);
			layout.addView(saveButton);
		}

		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		setContentView(scrollView);
	}

	@Override
	public void onClick(View view) {
		if (view == saveButton) {
			// A blank text removes the stored SIP number.
			ContactsManager.getInstance().setSipNumber(contact, sipNumberEdit.getText().toString());
			finish();
		} else {
			// A number is called, an XMPP handle opens the chat.
			VippieApplication.performAction(this, ContactPicker.toUri((ContactEntry) view.getTag()), 0);
		}
	}
}
