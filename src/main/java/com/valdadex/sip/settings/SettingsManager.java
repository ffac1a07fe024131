package com.valdadex.sip.settings;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The persistent key-value store behind the settings. Values live in the "settings" preferences
 * file; exportPreferences and importPreferences copy them to and from the preferences that the
 * settings screen edits.
 */
public final class SettingsManager {

	private static final String FILE = "settings";

	private final SharedPreferences store;
	private final Map<String, Setting> settings = new HashMap<String, Setting>();

	public SettingsManager(Context context, Map<String, Object> defaults) {
		this.store = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		for (Map.Entry<String, Object> e : defaults.entrySet())
			settings.put(e.getKey(), new Setting(e.getKey(), e.getValue()));
		for (Map.Entry<String, ?> e : store.getAll().entrySet())
			settings.put(e.getKey(), new Setting(e.getKey(), e.getValue()));
	}

	/**
	 * The setting under the key; a key with no default and never stored gets an empty one.
	 */
	public synchronized Setting getSetting(String key) {
		Setting setting = settings.get(key);
		if (setting == null) {
			setting = new Setting(key, null);
			settings.put(key, setting);
		}
		return setting;
	}

	public synchronized void save() {
		exportPreferences(store);
	}

	public synchronized void exportPreferences(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		write(editor);
		editor.commit();
	}

	public synchronized void importPreferences(SharedPreferences prefs) {
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			Object value = e.getValue();
			if (value instanceof Boolean)
				getSetting(e.getKey()).setValue(((Boolean) value).booleanValue());
			else if (value != null)
				getSetting(e.getKey()).setValue(value.toString());
		}
	}

	private void write(SharedPreferences.Editor editor) {
		for (Setting setting : settings.values()) {
			if (setting.getRawValue() == null)
				continue;
			if (setting.isBoolean())
				editor.putBoolean(setting.getKey(), setting.getBooleanValue());
			else
				editor.putString(setting.getKey(), setting.getValue());
		}
	}
}
