/*
 * Runs a ringtone, when given a URI, on a background thread and polls the ringer mode every 100 ms
 * until requestStop clears the running flag. On each poll outside silent mode it steps a vibration
 * counter. When the ringer mode changes back to normal, it replays the ringtone. Once the loop
 * ends, the thread stops the ringtone itself.
 */
package com.valdadex.sip.sip;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.jalvatra.util.Log2;

final class RingtoneThread extends java.lang.Thread {

	final CallSoundManager owner; 
	/**
	 * The flag is volatile so that the write from requestStop, made on another thread, is seen by
	 * the polling loop.
	 */
	private volatile boolean running = false;
	private Uri uri  = null;
	private boolean vibrate = false;
	private Ringtone ringtone = null;
	
	public RingtoneThread(CallSoundManager owner, Uri u) {
		super();
		
		this.owner = owner;
		uri = u;
		vibrate = true;
	}
	
	public final void requestStop() { running = false; }

	@Override
	public final void run() {
		
		running = true;
		
		if (uri != null) {
			ringtone = RingtoneManager.getRingtone(owner.context, uri);
			if (ringtone == null) ringtone = RingtoneManager.getRingtone(owner.context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		}
		
		int audioMode = owner.audioManager.getRingerMode();
		
		if (ringtone != null) ringtone.play();

		while (running) {
			try {
				// Vibration trace: the counter starts at -1 and becomes 0 on the first poll,
				// giving a 300 ms buzz; at 6 it buzzes again; at 18 it resets to -1. That makes a
				// cycle of 19 polls, roughly 1.9 s.
				int vibCount = -1;
				int value;
				for (;;) {
					if (!running) break;

					value = owner.audioManager.getRingerMode();

					// delay duration
					try {
						Thread.sleep(100);
						// vibrate unless in silent mode
						if (vibrate && value != AudioManager.RINGER_MODE_SILENT) {
							vibCount++;
							if (vibCount == 0)
								owner.vibrator.vibrate(300);
							else if (vibCount == 6)
								owner.vibrator.vibrate(300);
							else if (vibCount == 18) vibCount = -1;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (ringtone != null) {
						// audioMode keeps the last mode seen, so the ringtone replays only on a
						// transition into normal mode, not on every poll.
						if (audioMode != value) {
							if (value == AudioManager.RINGER_MODE_NORMAL) ringtone.play();
							audioMode = value;
						}
					}
				}
			} catch (IllegalStateException e) {
				Log2.inspect();
			}
		}

		if (ringtone != null) ringtone.stop();
	}
}
