/*
 * Preference screen for SIP, presence and XMPP settings. On create it copies the app's settings
 * store into the default shared preferences, and on pause it copies them back. While the screen is
 * open, each preference change sets dirty flags by key and refreshes summaries. onPause then
 * saves, reapplies codecs, restarts SIP or reconnects, republishes SIP presence and updates the
 * XMPP account as the flags dictate, then clears them. The XMPP server list decides whether the
 * custom server fields are on screen or parked in savedXmppPreferences.
 */
package com.valdadex.sip.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.contacts.PresenceSubscriptions;
import com.valdadex.sip.util.DeviceInfo;
import com.jalvatra.sip.SipController;
import com.jalvatra.util.Log2;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Set for every changed key; leads to a reconnect in onPause when no SIP service restart is
	 * pending.
	 */
	private boolean settingsChanged;
	/**
	 * Set for the proxy, transport, NAT traversal, STUN and publish method keys; makes onPause
	 * stop and start the SIP service.
	 */
	private boolean sipSettingsChanged;
	/**
	 * Set for any key in the XMPP key list; makes onPause push the account to the XMPP service.
	 */
	private boolean xmppSettingsChanged;
	/**
	 * Set for the SIP presence and presence status keys; makes onPause republish presence.
	 */
	private boolean presenceChanged;

	/**
	 * Custom server preferences removed from the screen, by key; a non-null entry means that field
	 * is hidden, while a null or missing entry means it is shown.
	 */
	private Map savedXmppPreferences = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Export runs before preferences are inflated, so the widgets read the stored values.
		VippieApplication.getSettings().getSettingsStore()
				.exportPreferences(PreferenceManager.getDefaultSharedPreferences(this));
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.settings);

		// From here on, every preference write, including setPreferenceValue's commits, reaches
		// onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		PreferenceScreen pref = getPreferenceScreen();

		// video settings are not offered
		Preference videoPref = pref.findPreference("settings_screen_video");
		pref.removePreference(videoPref);

		DeviceInfo.isVideoSupported();

		// sip server/transport settings
		PreferenceScreen sipScreen = (PreferenceScreen) pref
				.findPreference("settings_screen_sip");
		if (sipScreen != null) {
			Preference sipServerCategory = pref
					.findPreference("settings_key_category_sip_server");
			// Whenever the SIP sub-screen exists, its server and advanced categories are removed
			// from it.
			sipScreen.removePreference(sipServerCategory);

			Preference sipAdvanced = pref
					.findPreference("settings_key_category_sip_advanced");
			sipScreen.removePreference(sipAdvanced);
		}

		// With a locked transport, the transport choice is removed if the advanced category is
		// still found.
		if (VippieApplication.getSipManager().isTransportLocked()) {
			PreferenceCategory sipAdvanced = (PreferenceCategory) pref
					.findPreference("settings_key_category_sip_advanced");
			if (sipAdvanced != null) {
				Preference pv = pref.findPreference("settings_key_transport");
				sipAdvanced.removePreference(pv);
			}
		}

		PreferenceScreen subs = (PreferenceScreen) pref
				.findPreference("settings_screen_presence_subscriptions");
		// Clicks on this sub-screen go to onPreferenceClick, which opens PresenceSubscriptions.
		subs.setOnPreferenceClickListener(this);

		// update summaries
		updateSummaries();

		// With a predefined server selected, this writes that host, port 5222 and an empty service
		// through the listener.
		updateXmppServerSelection();
		updateStunState();

		// The flags are reset because the writes made by updateXmppServerSelection above would
		// otherwise mark the settings as changed before the user edits anything.
		settingsChanged = false;
		sipSettingsChanged = false;
		xmppSettingsChanged = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// update application settings
		AppSettings settings = VippieApplication.getSettings();
		SettingsManager settingsMng = settings.getSettingsStore();
		// Preferences are copied into the store and saved before anything below acts on the
		// settings.
		settingsMng.importPreferences(getPreferenceScreen()
				.getSharedPreferences());
		settingsMng.save();

		try {
			// propagate settings
			SipController sipManager = VippieApplication.getSipManager();

			// Codecs are reapplied on every pause, whether or not anything changed; a failure is
			// logged and the later steps still run.
			try {
				sipManager.getCodecSettings().applyCodecSettings();
			} catch (Exception e) {
				Log2.logDebug("SettingsActivity call initCodecs: " + e);
			}

			// A SIP restart takes priority, so the reconnect runs only when settings changed but
			// no SIP key did.
			if (sipSettingsChanged) {
				sipManager.stopSipService();
				sipManager.startSipService();
			} else if (settingsChanged) {
				Log2.check();
				VippieApplication.onConnectionLost();
				Log2.check();
				VippieApplication.reconnectIfNeeded();
			}

			// check presence
			if (presenceChanged) {
				VippieApplication
						.getSipManager()
						.getPresenceManager()
						.publish(
								settings.getSipPresence(),
								settings.getPresenceStatus());
			}

			if (xmppSettingsChanged) {
				VippieApplication.getXmppService().updateAccount(
						settings.getXmppAccount());
			}

		} catch (Exception e) {
			// An exception skips the remaining steps, but the flags are still cleared below.
			Log2.inspect();
		}

		// After clearing, a pause with no edits only saves and reapplies codecs.
		settingsChanged = sipSettingsChanged = xmppSettingsChanged = presenceChanged = false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences shared, String key) {
		settingsChanged = true;

		if (key.equals("settings_key_outbound_proxy")
				|| key.equals("settings_key_transport")) {
			sipSettingsChanged = true;
		} else if (key.equals("settings_key_nat_traversal")) {
			// The STUN field's enabled state follows the NAT traversal value immediately, before
			// summaries are refreshed.
			updateStunState();
			sipSettingsChanged = true;
		} else if (key.equals("settings_key_stun_server")) {
			sipSettingsChanged = true;
		} else if (key.equals("settings_key_sip_presence_publish_method")) {
			sipSettingsChanged = true;
		} else if (key.equals("settings_key_sip_presence")
				|| key.equals("settings_key_sip_presence_status")) {
			presenceChanged = true;
		}

		updateSummaries();

		// check whether displayed server data is the same as selected
		if ("settings_key_xmpp_server_list".equals(key)) {
			updateXmppServerSelection();
		}

		// A change to any key in this list, including the fields written by the server sync,
		// schedules the XMPP account update.
		String[] xmppkeys = { "settings_key_xmpp_user_name",
				"settings_key_xmpp_password", "settings_key_xmpp_server_list",
				"settings_key_xmpp_server", "settings_key_xmpp_port",
				"settings_key_xmpp_service", "settings_key_xmpp_presence",
				"settings_key_xmpp_presence_status" };
		for (String k : xmppkeys) {
			if (k.equals(key)) {
				xmppSettingsChanged = true;
				break;
			}
		}
	}

	private void updateStunState() {
		Preference stun = getPreferenceScreen().findPreference(
				"settings_key_stun_server");
		if (stun != null) {
			// An empty or non-numeric value parses as 0, which leaves STUN disabled; only "2"
			// enables the field, while "" or "1" disable it.
			int natTraversal = 0;
			try {
				natTraversal = Integer.parseInt(getPreferenceScreen()
						.getSharedPreferences().getString(
								"settings_key_nat_traversal", ""));
			} catch (Exception e) {
				Log2.inspect();
			}
			stun.setEnabled(natTraversal == 2);
		}
	}

	/**
	 * Each text preference shows its stored value, or its resource hint when the value is empty;
	 * each list preference shows the label of its selected entry.
	 */
	private void updateSummaries() {
		PreferenceScreen pref = getPreferenceScreen();
		SharedPreferences prefs = pref.getSharedPreferences();

		// username
		String login = prefs.getString("settings_key_user_name", "");
		Preference loginPref = pref.findPreference("settings_key_user_name");
		if (loginPref != null) {
			loginPref
					.setSummary(isEmpty(login) ? getString(R.string.settings_key_user_name_summary)
							: login);
		}

		// display name
		String displayName = prefs.getString("settings_key_display_name", "");
		Preference displayNamePref = pref.findPreference(
				"settings_key_display_name");
		if (displayNamePref != null) {
			displayNamePref
					.setSummary(isEmpty(displayName) ? getString(R.string.settings_key_display_name_summary)
							: displayName);
		}
		
		// native call mode
		ListPreference nativeCall = (ListPreference) pref.findPreference("settings_key_native_call_mode");
		if (nativeCall != null) {
			nativeCall.setSummary(nativeCall.getEntry());
		}
		
		// sip presence settings
		ListPreference sipPresence = (ListPreference) pref.findPreference("settings_key_sip_presence");
		if (sipPresence != null) {
			sipPresence.setSummary(sipPresence.getEntry());
		}
		
		String presenceStatus = prefs.getString("settings_key_sip_presence_status", "");
		Preference presenceStatusPref = pref.findPreference(
		"settings_key_sip_presence_status");
		
		presenceStatusPref
		.setSummary(isEmpty(presenceStatus) ? getString(R.string.settings_key_xmpp_presence_status_summary)
				: presenceStatus);
		
		// sip presence publish method
		sipPresence = (ListPreference) pref.findPreference("settings_key_sip_presence_publish_method");
		if (sipPresence != null) {
			sipPresence.setSummary(sipPresence.getEntry());
		}
		
		
		// voice selection
		String voice = prefs.getString("settings_key_voice", "");
		Preference voice_pref = pref.findPreference(
				"settings_key_voice");
		if (voice_pref != null) {
			voice_pref
					.setSummary(isEmpty(voice) ? getString(R.string.settings_key_voice_summary)
							: voice);
		}

		// XMPP summaries are refreshed as part of every general refresh.
		updateXmppSummaries();
	}

	private void updateXmppSummaries() {
		PreferenceScreen pref = getPreferenceScreen();
		SharedPreferences prefs = pref.getSharedPreferences();

		// username
		String login = prefs.getString("settings_key_xmpp_user_name", "");
		Preference loginPref = pref.findPreference("settings_key_xmpp_user_name");
		if (loginPref != null) {
			loginPref
					.setSummary(isEmpty(login) ? getString(R.string.settings_key_xmpp_user_name_summary)
							: login);
		}

		ListPreference xmppServerList = (ListPreference) pref.findPreference(
				"settings_key_xmpp_server_list");
		if (xmppServerList != null) {
			xmppServerList.setSummary(xmppServerList.getEntry());
		}

		// server
		String server = prefs.getString("settings_key_xmpp_server", "");
		Preference serverPref = pref.findPreference("settings_key_xmpp_server");
		if (serverPref != null) {
			serverPref
					.setSummary(isEmpty(server) ? getString(R.string.settings_key_xmpp_server_summary)
							: server);
		}

		// port
		String port = prefs.getString("settings_key_xmpp_port", "");
		Preference portPref = pref.findPreference("settings_key_xmpp_port");
		if (portPref != null) {
			portPref
					.setSummary(isEmpty(port) ? getString(R.string.settings_key_xmpp_port_summary)
							: port);
		}

		// domain
		String domain = prefs.getString("settings_key_xmpp_service", "");
		Preference domainPref = pref.findPreference("settings_key_xmpp_service");
		if (domainPref != null) {
			domainPref
					.setSummary(isEmpty(domain) ? getString(R.string.settings_key_xmpp_service_summary)
							: domain);
		}

		// presence setting

		ListPreference xmppPresence = (ListPreference) pref.findPreference(
				"settings_key_xmpp_presence");
		if (xmppPresence != null) {
			xmppPresence.setSummary(xmppPresence.getEntry());
		}

		String xmppPresenceStatus = prefs.getString(
				"settings_key_xmpp_presence_status", "");
		Preference xmppPresenceStatusPref = pref.findPreference(
				"settings_key_xmpp_presence_status");
		if (xmppPresenceStatusPref != null) {
			xmppPresenceStatusPref
					.setSummary(isEmpty(xmppPresenceStatus) ? getString(R.string.settings_key_xmpp_presence_status_summary)
							: xmppPresenceStatus);
		}
	}

	/**
	 * For "custom", the fields are shown and reset only when they were hidden, so values typed
	 * into visible custom fields survive. For any other entry, the fields are hidden and set to
	 * the selected host, port 5222 and an empty service.
	 */
	private void updateXmppServerSelection() {
		ListPreference xmppServerList = (ListPreference) getPreferenceScreen()
				.findPreference("settings_key_xmpp_server_list");
		if (xmppServerList != null) {
			String selectedServer = xmppServerList.getValue();
			String.format("Selected server: %s", selectedServer);
			Log2.ping();

			// For example, switching from a listed server to "custom" restores the fields with
			// server "" and port "5222"; choosing "custom" again while they are visible changes
			// nothing.
			if (selectedServer.equals("custom")) {
				// custom fields are hidden while they are kept in the saved map
				boolean customFieldsShown = (savedXmppPreferences
						.get("settings_key_xmpp_server") == null);
				if (!customFieldsShown) {
					// show custom fields
					setCustomServerFields(true);
					setPreferenceValue("settings_key_xmpp_server", "");
					setPreferenceValue("settings_key_xmpp_port",
							String.valueOf(5222));
					setPreferenceValue("settings_key_xmpp_service", "");
					updateXmppSummaries();
				}
			} else {
				setCustomServerFields(false);
				setPreferenceValue("settings_key_xmpp_server", selectedServer);
				setPreferenceValue("settings_key_xmpp_port",
						String.valueOf(5222));
				setPreferenceValue("settings_key_xmpp_service", "");
			}
		}
	}

	/**
	 * The value is committed and then mirrored into an EditTextPreference widget so the text on
	 * screen matches; other preference types only get the stored value, and a widget failure is
	 * only logged.
	 */
	private void setPreferenceValue(String key, String value) {
		SharedPreferences.Editor e = getPreferenceScreen().getSharedPreferences().edit();
		e.putString(key, value);
		e.commit();

		Preference pref = getPreferenceScreen().findPreference(key);
		if (pref != null && pref instanceof EditTextPreference) {
			try {
				((EditTextPreference) pref).setText(value);
			} catch (Exception e1) {
				Log2.probe();
			}
		}
	}

	/**
	 * Showing takes each parked preference out of the map and re-adds it to the category; hiding
	 * parks each field still in the category and removes it. Neither does anything when the
	 * category is missing.
	 */
	private void setCustomServerFields(boolean visible) {
		// get current preference screen
		PreferenceScreen screen = getPreferenceScreen();
		String[] keys = { "settings_key_xmpp_server",
				"settings_key_xmpp_port", "settings_key_xmpp_service" };

		PreferenceCategory category = (PreferenceCategory) screen
				.findPreference("settings_key_category_xmpp_server");
		if (category != null) {
			if (visible) {
				for (String key : keys) {
					// add preferences from saved list
					Preference p = (Preference) savedXmppPreferences.get(key);
					if (p != null) {
						// Setting the entry to null, rather than removing it, marks the field as
						// shown, which updateXmppServerSelection checks.
						savedXmppPreferences.put(key, null);
						category.addPreference(p);
					}
				}
			} else {
				// remove them from category
				for (String key : keys) {
					Preference p = category.findPreference(key);
					if (p != null) {
						savedXmppPreferences.put(key, p);
						category.removePreference(p);
					}
				}
			}
		}
	}

	/**
	 * Null and "" count as empty; whitespace-only text does not.
	 */
	private static boolean isEmpty(String value) {
		if (value == null) {
			return true;
		}

		return value.equals("");
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if ("settings_screen_presence_subscriptions".equals(preference.getKey())) {
			Intent intent = new Intent(this, PresenceSubscriptions.class);
			startActivity(intent);
		}
		
		// Returning false reports the click as not handled, so the preference's default click
		// handling also runs.
		return false;
	}
}
