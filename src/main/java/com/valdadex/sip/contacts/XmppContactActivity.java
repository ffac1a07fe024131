package com.valdadex.sip.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdadex.sip.R;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppUri;
import com.valdadex.sip.util.StringUtils;

/**
 * Form of an XMPP contact: JID and name. Request 101 adds a contact (the JID may come in the extra
 * "jid"), 102 edits the one in the extra "contact"; the result carries the contact in "contact".
 */
public class XmppContactActivity extends Activity implements View.OnClickListener {

	private XmppContact contact;
	private EditText jidEdit;
	private EditText nameEdit;

	public static void setRequestCode(Intent intent, int requestCode) {
		intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		contact = (XmppContact) intent.getParcelableExtra("contact");
		setTitle(intent.getIntExtra("EXTRA_REQUEST_CODE", 101) == 102 ? R.string.menu_edit : R.string.menu_add_xmpp_contact);

		setContentView(R.layout.xmpp_contact);
		jidEdit = (EditText) findViewById(R.id.xmpp_contact_jid);
		nameEdit = (EditText) findViewById(R.id.xmpp_contact_name);
		findViewById(R.id.xmpp_contact_ok).setOnClickListener(this);

		if (contact != null) {
			// The JID identifies the contact, so only its name can be edited.
			jidEdit.setText(contact.getUri().getJid());
			jidEdit.setEnabled(false);
			nameEdit.setText(contact.getName());
		} else if (intent.getStringExtra("jid") != null) {
			jidEdit.setText(intent.getStringExtra("jid"));
		}
	}

	@Override
	public void onClick(View view) {
		String jid = jidEdit.getText().toString().trim();
		if (StringUtils.isBlank(jid)) {
			return;
		}
		XmppContact result = contact != null
				? new XmppContact(contact.getId(), contact.getUri(), nameEdit.getText().toString().trim(), contact.getPresenceStatus())
				: new XmppContact(-1, XmppUri.parse(jid), nameEdit.getText().toString().trim(), "");
		setResult(RESULT_OK, new Intent().putExtra("contact", result));
		finish();
	}
}
