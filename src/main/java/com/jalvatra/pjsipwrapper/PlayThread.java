/*
 * Runs playback for one call on its own urgent-audio thread: it creates the track, then pulls and
 * writes one frame per iteration until sPlaying goes false, and finally stops, releases and nulls
 * the shared track and buffer.
 */
package com.jalvatra.pjsipwrapper;

import android.os.Process;

import com.jalvatra.util.Log2;

final class PlayThread extends Thread {
	
	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		PJSIPAudio.sPlaying = true;
		PJSIPAudio.sPlayer = PJSIPAudio.createPlayer();
		String message = "Player state: " + PJSIPAudio.sPlayer.getState();
		Log2.check();
		PJSIPAudio.sPlayer.play();
		while (PJSIPAudio.sPlaying) {
			PJSIPAudio.receiveAudio();
			PJSIPAudio.yieldCurrentThread();
		}
		PJSIPAudio.sPlayer.stop();
		PJSIPAudio.sPlayer.release();
		PJSIPAudio.sPlayer = null;
		PJSIPAudio.sPlayerBuffer = null;
	}
	
}
