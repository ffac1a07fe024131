package com.valdadex.sip.settings;

/**
 * One stored value of the settings store: a string, or a boolean where the setting is a switch.
 */
public final class Setting {

	private final String key;
	private Object value;

	Setting(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(boolean value) {
		this.value = Boolean.valueOf(value);
	}

	public String getValue() {
		return value == null ? null : value.toString();
	}

	public boolean getBooleanValue() {
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(getValue());
	}

	public int getIntValue(int defaultValue) {
		try {
			return Integer.parseInt(getValue().trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	boolean isBoolean() {
		return value instanceof Boolean;
	}

	Object getRawValue() {
		return value;
	}
}
