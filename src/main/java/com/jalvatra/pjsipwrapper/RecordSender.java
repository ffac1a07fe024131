/*
 * Sends one frame per call to PJSIPWrapper, reading the recorder into its own FRAME_SIZE buffer,
 * or sending the shared silence frame without reading while muted.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioRecord;

import com.jalvatra.util.Log2;

final class RecordSender extends AudioSender {
	
	private short[] frameBuffer = new short[PJSIPAudio.FRAME_SIZE];
	
	@Override
	public final void sendRecording(AudioRecord audioRecord) {
		short[] dataToSend = frameBuffer;
		try {
			if (PJSIPAudio.sMute) {
				PJSIPWrapper.sendAudio(PJSIPAudio.sRecordNullBuffer, PJSIPAudio.FRAME_SIZE);
			}
			else {
				int read = audioRecord.read(dataToSend, 0, PJSIPAudio.FRAME_SIZE);
				if (read != PJSIPAudio.FRAME_SIZE) {
					Log2.logDebug("RecordSender: read size != FRAME_SIZE");
				}
				
				if (PJSIPAudio.isVolumeAdjustmentNeeded()) {
					for (int i = 0; i < PJSIPAudio.FRAME_SIZE; i++) {
						// Arithmetic shift divides each sample by four and keeps its sign, e.g.
						// -1000 becomes -250.
						dataToSend[i] >>= 2;
					}
				}
				
				PJSIPWrapper.sendAudio(dataToSend, PJSIPAudio.FRAME_SIZE);
				PJSIPAudio.yieldCurrentThread();
			}
		}
		catch (Exception e) {
			// Errors are logged and swallowed so the capture loop keeps running.
			Log2.logDebug("RecordSender send error: " + e);
		}
	}
	
}
