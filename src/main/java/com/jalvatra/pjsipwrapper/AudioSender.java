/*
 * Abstract strategy for pushing captured audio from a recorder onward.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioRecord;

abstract class AudioSender {
	
	public abstract void sendRecording(AudioRecord audioRecord);
	
}
