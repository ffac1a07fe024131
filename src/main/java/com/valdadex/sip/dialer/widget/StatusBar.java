/*
 * Status strip for the dialer: the SIP registration status and account, plus an XMPP row with its
 * account and status that shows only while an XMPP account name is set. The child views are looked
 * up once the inflated layout is finished, so the setters must not run before that.
 */
package com.valdadex.sip.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdadex.sip.R;

/**
 * Status bar.
 */
public class StatusBar extends LinearLayout {

	private TextView registerStatusView;

	private TextView accountView;

	private View xmppRow;
	private TextView xmppAccountView;
	private TextView xmppStatusView;

	public StatusBar(Context context, AttributeSet attrs) {

		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.dialer_status_bar, this);

	}

	@Override
	protected void onFinishInflate() {

		registerStatusView = (TextView) findViewById(R.id.status_register);
		accountView = (TextView) findViewById(R.id.status_account);

		xmppRow = findViewById(R.id.xmpp_panel_row);
		xmppAccountView = (TextView) findViewById(R.id.xmpp_account);
		xmppStatusView = (TextView) findViewById(R.id.xmpp_account_status);

	}

	public final void setRegisterStatus(int statusResId) {

		registerStatusView.setText(statusResId);

	}

	/**
	 * Takes the text itself; null clears the register status.
	 */
	public final void setStatus(String status) {

		registerStatusView.setText(status);

	}

	public final void setAccountName(String account) {

		accountView.setText(account);

	}

	public final void setXmppAccount(String account) {

		// Null, empty or blank names hide the row; e.g. "  " trims to empty and hides it, and a
		// hidden row keeps its previous text.
		if (account == null || account.trim().equals("")) {

			xmppRow.setVisibility(View.GONE);

		} else {

			xmppRow.setVisibility(View.VISIBLE);

			xmppAccountView.setText(account);

		}

	}

	public final void setXmppStatus(int statusResId) {

		xmppStatusView.setText(statusResId);

	}

}
