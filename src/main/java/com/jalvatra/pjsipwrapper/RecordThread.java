/*
 * Owns the capture lifecycle on an urgent-audio thread: it creates the sender and recorder, then
 * feeds frames to the sender until sRecording goes false, recreating the recorder whenever a reset
 * is scheduled. The finally block stops and releases the recorder and clears the shared capture
 * fields after a normal exit or an error.
 */
package com.jalvatra.pjsipwrapper;

import android.os.Process;

import com.jalvatra.util.Log2;

final class RecordThread extends Thread {
	
	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		PJSIPAudio.sRecording = true;
		PJSIPAudio.sSender = new RecordSender();
		PJSIPAudio.sRecorder = PJSIPAudio.createRecorder();
		String message = String.format("Start recording - recorder state: %d", PJSIPAudio.sRecorder.getState());
		Log2.check();
		try {
			PJSIPAudio.sRecorder.startRecording();
			Log2.check();
			while (PJSIPAudio.sRecording) {
				if (PJSIPAudio.isResetRecordingScheduled()) {
					// The flag is cleared before rebuilding, so a reset requested during the
					// rebuild is handled on the next pass.
					PJSIPAudio.sResetRecording = false;
					Log2.logDebug("Reseting Recorder");
					PJSIPAudio.sRecorder.stop();
					PJSIPAudio.sRecorder.release();
					PJSIPAudio.sRecorder = PJSIPAudio.createRecorder();
					PJSIPAudio.sRecorder.startRecording();
				}
				PJSIPAudio.sSender.sendRecording(PJSIPAudio.sRecorder);
			}
		}
		catch (Exception e) {
			Log2.logError("Error in recorder: " + e);
		}
		finally {
			// Cleanup errors are logged here rather than thrown out of the thread.
			try {
				PJSIPAudio.sRecorder.stop();
				PJSIPAudio.sRecorder.release();
				PJSIPAudio.sRecorder = null;
				PJSIPAudio.sRecordBuffer = null;
				PJSIPAudio.sRecordNullBuffer = null;
			}
			catch (Exception e) {
				Log2.logDebug("Error while cleaning recorder: " + e);
			}
		}
	}
	
}
