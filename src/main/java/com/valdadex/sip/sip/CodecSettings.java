/*
 * Supplies a fixed codec table to the base codec settings. applyCodecSettings switches each codec
 * on or off from the user's settings before the base class runs, and setCodecPriority forwards a
 * codec's name and priority to the SIP service binder.
 */
package com.valdadex.sip.sip;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.settings.Setting;
import com.valdadex.sip.settings.SettingsManager;
import com.jalvatra.sip.BaseCodecSettings;
import com.jalvatra.sip.Codec;
import com.jalvatra.sip.SipController;
import com.jalvatra.util.Log2;

public final class CodecSettings extends BaseCodecSettings {

	/**
	 * Each entry is name, priority and flags. The eight entries with flag 0 rank 8 down to 1, and
	 * the three H26x entries with flag 1 rank 3 down to 1. getCodecs returns this same shared
	 * array.
	 */
	private static final Codec[] codecs = {
		new Codec("G729", 8, 0x00000000),
		new Codec("G722/16000", 7, 0x00000000),
		new Codec("PCMU/8000", 6, 0x00000000),
		new Codec("PCMA/8000", 5, 0x00000000),
		new Codec("GSM/8000", 4, 0x00000000),
		new Codec("speex/16000", 3, 0x00000000),
		new Codec("speex/8000", 2, 0x00000000),
		new Codec("iLBC/8000", 1, 0x00000000),
		new Codec("H264/90000", 3, 0x00000001),
		new Codec("H263-1998/90000", 2, 0x00000001),
		new Codec("H263/90000", 1, 0x00000001)
	};

	protected CodecSettings() {
	}

	@Override
	public final void onRegistered(SipController manager) {
		super.onRegistered(manager);
	}

	@Override
	public final void onReleased() {
		super.onReleased();
	}

	@Override
	public final Codec[] getCodecs() {
		return codecs;
	}

	@Override
	public final void applyCodecSettings() {
		SettingsManager smgr = VippieApplication.getSettings().getSettingsStore();
		Codec codecList[];
		int j = (codecList = codecs).length;
		for(int i = 0; i < j; i++) {
			Codec vcodec = codecList[i];
			// A codec is enabled only when its setting is switched on
			if(!vcodec.isLocked()) {
				// The key is the codec name with '/' and '-' replaced by '_', so 'H263-1998/90000'
				// looks up 'settings_key_H263_1998_90000'.
				Setting setting = smgr.getSetting((new StringBuilder("settings_key_")).append(vcodec.getName()).toString().replace("/", "_").replace("-", "_"));
				if(setting != null && setting.getBooleanValue()) {
					vcodec.setEnabled(true);
					continue;
				}
			}
			// Locked codecs, codecs with no stored setting and codecs whose setting is false all
			// fall through to here.
			vcodec.setEnabled(false);
		}
		// Runs only after every codec's enabled flag has been set in the loop above.
		super.applyCodecSettings();
	}

	@Override
	public final void setCodecPriority(Codec vcodec) {
		try {
			String message = (new StringBuilder(String.valueOf(vcodec.getName()))).append(" - proirity: ").append(vcodec.getPriority()).toString();
			Log2.verify();
			// Any exception, including one from the binder call, is caught and only logged, so
			// callers never see a failure.
			SipManager.getServiceBinder().setCodecPriority(vcodec.getName(), vcodec.getPriority());
		} catch(Exception e) {
			Log2.inspect();
		}
	}
}
