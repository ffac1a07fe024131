/*
 * The application's settings as one lazily created instance over a SettingsManager seeded with the
 * defaults below. Getters read through the store at call time, so values changed in the store show
 * at once. resetInstance and loadSettings drop the instance, and the next getInstance rereads the
 * preferences file. The activation flag lives in its own preferences file, so the settings export
 * and import never touch it.
 */
package com.valdadex.sip.settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.jalvatra.config.ActivationClient;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.settings.Resolution;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.xmpp.XmppAccount;

/**
 * The settings singleton over the settings store.
 */
public final class SipSettings implements AppSettings, AccountSettings {

	/**
	 * A separate preferences file keeps activation apart from the exported settings.
	 */
	private static final String ACTIVATION = "activation";
	private static final String ACTIVATED = "activated";

	/**
	 * Guarded by the class lock through the synchronized getInstance and resetInstance.
	 */
	private static SipSettings instance;

	private final Context context;
	private final SettingsManager store;

	private SipSettings(Context context) {
		this.context = context;
		// Defaults are loaded first and stored values then replace them key by key.
		this.store = new SettingsManager(context, defaults());
	}

	public static synchronized SipSettings getInstance() {
		if (instance == null)
			instance = new SipSettings(VippieApplication.getAppContext());
		return instance;
	}

	/**
	 * Drops the singleton, so the next getInstance reads the stored values again.
	 */
	public static synchronized void resetInstance() {
		instance = null;
	}

	/**
	 * Keys missing here, such as the tunnel or video keys, read as empty, false or the getter's
	 * own fallback.
	 */
	private static Map<String, Object> defaults() {
		Map<String, Object> d = new HashMap<String, Object>();
		// True until login or sign-up clears it.
		d.put("settings_key_first_run", Boolean.TRUE);
		d.put("settings_key_user_name", "");
		d.put("settings_key_password", "");
		// The settings screen offers no server: accounts are the provider's.
		d.put("settings_key_sip_server", "sip.provider.example");
		d.put("settings_key_auth_user_name", "");
		d.put("settings_key_display_name", "");
		d.put("settings_key_outbound_proxy", "");
		d.put("settings_key_native_call_mode", "0");
		d.put("settings_key_transport", "0");
		d.put("settings_key_nat_traversal", "0");
		// Presence codes follow RosterStatusMapper's numbering, where 2 means available.
		d.put("settings_key_sip_presence", "2");
		d.put("settings_key_sip_presence_status", "");
		d.put("settings_key_sip_presence_publish_method", "0");
		d.put("settings_key_xmpp_enabled", Boolean.FALSE);
		d.put("settings_key_xmpp_user_name", "");
		d.put("settings_key_xmpp_password", "");
		d.put("settings_key_xmpp_server_list", "custom");
		d.put("settings_key_xmpp_server", "");
		// Kept as a string because getInt parses it. Text that is not a number falls back to 5222.
		d.put("settings_key_xmpp_port", "5222");
		d.put("settings_key_xmpp_service", "");
		d.put("settings_key_xmpp_presence", "2");
		d.put("settings_key_xmpp_presence_status", "");
		d.put("settings_key_dialpad_vibration", Boolean.TRUE);
		d.put("settings_key_dialpad_sound", Boolean.TRUE);
		d.put("settings_key_ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString());
		String[] codecs = { "G729", "G722_16000", "PCMU_8000", "PCMA_8000", "GSM_8000", "speex_16000",
				"speex_8000", "iLBC_8000", "H264_90000", "H263_1998_90000", "H263_90000" };
		// Every listed codec starts enabled.
		for (String codec : codecs)
			d.put("settings_key_" + codec, Boolean.TRUE);
		return d;
	}

	private String getString(String key) {
		String value = store.getSetting(key).getValue();
		// A key that has no default and was never stored reads as empty rather than null.
		return value == null ? "" : value;
	}

	private int getInt(String key, int defaultValue) {
		// Setting.getIntValue returns the fallback for a missing or unparseable value. For example
		// " 15 " gives 15 and "abc" gives defaultValue.
		return store.getSetting(key).getIntValue(defaultValue);
	}

	private boolean getBoolean(String key) {
		// A missing key parses as false, so a switch with no default is off until stored.
		return store.getSetting(key).getBooleanValue();
	}

	public boolean checkSerial(String serial) throws IOException {
		// Network errors from activation propagate as IOException, and nothing is stored then.
		boolean accepted = ActivationClient.activate(serial);
		if (accepted)
			context.getSharedPreferences(ACTIVATION, Context.MODE_PRIVATE).edit().putBoolean(ACTIVATED, true).commit();
		return accepted;
	}

	public boolean isEnabled() {
		return context.getSharedPreferences(ACTIVATION, Context.MODE_PRIVATE).getBoolean(ACTIVATED, false);
	}

	public void loadSettings() {
		// Existing references still hold the old instance, so callers must call getInstance again.
		resetInstance();
	}

	public void loadAccounts() {
	}

	public void loadCodecs() {
	}

	public String getUserName() {
		return getString("settings_key_user_name");
	}

	public String getPassword() {
		return getString("settings_key_password");
	}

	public String getSipServer() {
		return getString("settings_key_sip_server");
	}

	public String getAuthUserName() {
		return getString("settings_key_auth_user_name");
	}

	public String getDisplayName() {
		return getString("settings_key_display_name");
	}

	public String getOutboundProxy() {
		return getString("settings_key_outbound_proxy");
	}

	public boolean isAllowContactRewrite() {
		return getBoolean("settings_key_allow_contact_rewrite");
	}

	public boolean isTunnelRequired() {
		return getBoolean("settings_key_tunnel");
	}

	public String getPrimaryHost() {
		return getString("settings_key_tunnel_primary_host");
	}

	public String getSecondaryHost() {
		return getString("settings_key_tunnel_secondary_host");
	}

	public String getFallbackHost() {
		return getString("settings_key_tunnel_fallback_host");
	}

	public Uri getPrimaryUri() {
		// For example a primary host of "h.example:5060" gives "sip:h.example:5060".
		return Uri.parse("sip:" + getPrimaryHost());
	}

	public Uri getSecondaryUri() {
		return Uri.parse("sip:" + getSecondaryHost());
	}

	public boolean isDialpadVibrationEnabled() {
		return getBoolean("settings_key_dialpad_vibration");
	}

	public boolean isDialpadSoundEnabled() {
		return getBoolean("settings_key_dialpad_sound");
	}

	public int getFrameRate() {
		return getInt("settings_key_video_frame_rate", 10);
	}

	public Resolution getResolution() {
		// Falls back to 176 by 144 when the keys are unset.
		return new Resolution(getInt("settings_key_video_width", 176), getInt("settings_key_video_height", 144));
	}

	public int getBitRate() {
		return getInt("settings_key_video_bit_rate", 128000);
	}

	public boolean isXmppEnabled() {
		return getBoolean("settings_key_xmpp_enabled");
	}

	/**
	 * Answered from the first-run flag that login and sign-up clear.
	 */
	public boolean isFirstRun() {
		return getBoolean("settings_key_first_run");
	}

	public int getNativeCallMode() {
		return getInt("settings_key_native_call_mode", 0);
	}

	public int getEchoCancellation() {
		return getInt("settings_key_echo_cancellation", 0);
	}

	public int getSipPresence() {
		return getInt("settings_key_sip_presence", 2);
	}

	public String getPresenceStatus() {
		return getString("settings_key_sip_presence_status");
	}

	public String getAccountUri() {
		return "sip:" + getUserName() + "@" + getSipServer();
	}

	public boolean isPresenceAllowed() {
		// 0 turns SIP presence off, and any other code, including the default 2, allows it.
		return getInt("settings_key_sip_presence", 2) != 0;
	}

	public int getMessageMode() {
		return getInt("settings_key_message_mode", 0);
	}

	public int getTransportMode() {
		return getInt("settings_key_transport", 0);
	}

	/**
	 * The DTMF mode of calls.
	 */
	public int getDtmfMode() {
		return getInt("settings_key_dtmf_mode", 0);
	}

	public Uri getRingtoneUri() {
		String uri = getString("settings_key_ringtone");
		// An empty value gives null instead of an empty Uri.
		return uri.length() == 0 ? null : Uri.parse(uri);
	}

	public Uri getNotificationUri() {
		String uri = getString("settings_key_notification");
		return uri.length() == 0 ? null : Uri.parse(uri);
	}

	public String getProfileId() {
		return getUserName();
	}

	public String getAccountId() {
		return getPassword();
	}

	public SettingsManager getSettingsStore() {
		return store;
	}

	/**
	 * As the settings screen sets it: the list value "custom" takes the server, port and service
	 * fields; a listed server is the host, on port 5222 with no service name.
	 */
	public XmppAccount getXmppAccount() {
		String server = getString("settings_key_xmpp_server_list");
		// An empty list value counts as custom too.
		boolean custom = server.length() == 0 || "custom".equals(server);
		// For example a list value of "chat.example" gives host "chat.example", port 5222 and no
		// service, whatever the custom fields hold. The resource is always null.
		return new XmppAccount(isXmppEnabled(),
				getString("settings_key_xmpp_user_name"),
				getString("settings_key_xmpp_password"),
				custom ? getString("settings_key_xmpp_server") : server,
				custom ? getInt("settings_key_xmpp_port", 5222) : 5222,
				custom ? getString("settings_key_xmpp_service") : "",
				null,
				getInt("settings_key_xmpp_presence", 2),
				getString("settings_key_xmpp_presence_status"));
	}

	public void apply() {
		// Writes every non-null setting back to the "settings" preferences file.
		store.save();
	}
}
