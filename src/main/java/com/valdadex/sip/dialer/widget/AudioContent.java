/*
 * Shows the remote party of one SIP call during an audio call: name, photo and a running timer,
 * coloured by the call's state. setCall only records the call and flags a new contact lookup;
 * updateView reads the call and redraws. The lookup and photo load run once per changed call, and
 * a photo that arrives later comes through AudioImageCallback, which posts back to this view's
 * handler.
 */
package com.valdadex.sip.dialer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdadex.sip.R;
import com.valdadex.sip.contacts.ContactsManager;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipCall;

import java.util.Calendar;

/**
 * Informations view to display while audio calls.
 */
public class AudioContent extends CallingContent {

	ImageView imageView;

	private Chronometer timerView;

	private TextView nameView;

	private Contact contact;

	private boolean contactChanged;
	private AudioImageCallback imageCallback = new AudioImageCallback(this, (byte) 0);

	private SipCall call;

	public AudioContent(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		call = null;

		imageView = null;
		nameView = null;

		timerView.stop();
		timerView = null;

		imageCallback.cancel();
		imageCallback = null;

	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		imageView = (ImageView) findViewById(R.id.calling_image);
		timerView = (Chronometer) findViewById(R.id.calling_timer);
		nameView = (TextView) findViewById(R.id.calling_name);

	}

	@Override
	protected final int getLayoutId() {

		return R.layout.calling_audio_view;

	}

	/**
	 * A different call, null included, flags a fresh contact lookup on the next updateView; the
	 * same call keeps the name and photo already shown.
	 */
	public final void setCall(SipCall call) {

		if (this.call != call) {

			contactChanged = true;

		}

		this.call = call;

	}

	public final void updateView() {

		SipCall call = this.call;

		if (call != null) {

			final int color;

			// State 4 picks the held or active colour from the local and remote hold flags, state
			// 5 the ended colour, and any other state the default one.
			switch (call.getState()) {
			case 4:
				if (call.isOnHold() || call.isRemoteHold()) {

					color = getResources().getColor(R.color.calling_info_held);

				} else {

					color = getResources().getColor(R.color.calling_info_active);

				}
				break;
			case 5:
				color = getResources().getColor(R.color.calling_info_ended);
				break;
			default:
				color = getResources().getColor(R.color.calling_info_default);
				break;
			}

			if (call.isConference()) {

				nameView.setText(R.string.call_state_conference);

				imageView.setImageResource(R.drawable.calling_unknown_image);

				timerView.stop();
				timerView.setVisibility(View.GONE);

			} else {

				switch (call.getState()) {

				case 4: {

					// The Chronometer counts from a base in elapsedRealtime, so the start time,
					// taken as wall-clock milliseconds, is shifted by the gap between the two
					// clocks; e.g. wall 1,000,000 and elapsed 400,000 give offset 600,000, and
					// start 940,000 gives base 340,000, so the timer shows 1:00.
					long clockOffset = Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime();
					long base = call.getStartTime() - clockOffset;

					timerView.setBase(base);
					timerView.start();
					timerView.setVisibility(View.VISIBLE);

				}
				break;

				case 5: {

					// An untimed call keeps whatever base the timer already had; in both cases the
					// timer is frozen and stays visible.
					if (call.isTimed()) {

						long clockOffset = Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime();
						long base = call.getStartTime() - clockOffset;

						timerView.setBase(base);

					}

					timerView.stop();
					timerView.setVisibility(View.VISIBLE);

				}
				break;

				default:

					timerView.stop();
					timerView.setVisibility(View.GONE);

					break;

				}

				nameView.setTextColor(color);
				timerView.setTextColor(color);

			}

			// For a conference the flag stays set, so the lookup runs once the call is shown as a
			// single call.
			if (contactChanged && !call.isConference()) {

				contactChanged = false;

				contact = ContactsManager.getInstance().findContact(call.getRemoteUri().getUser(), true);

				if (contact == null || contact.getId() < 0) {

					// no mach in contacts - show only user name

					String name = call.getRemoteUri().getDisplayName();
					if (name == null) {

						name = call.getRemoteUri().getUser();

					}

					nameView.setText(name);

					imageView.setImageResource(R.drawable.calling_unknown_image);

				} else {

					String name = contact.getDisplayName();

					nameView.setText(name);

					// A null result shows the placeholder; a bitmap later handed to imageCallback
					// replaces it.
					Bitmap bitmap = ContactsManager.getInstance().loadPhoto(contact, imageCallback);
					if (bitmap != null) {

						imageView.setImageBitmap(bitmap);

					} else {

						imageView.setImageResource(R.drawable.calling_unknown_image);

					}

				}

			}

		} else {

			contact = null;

		}

	}

}
