/*
 * Drives two-way call audio: it picks a sample rate once at class load (16 kHz on listed or fast
 * devices, else 8 kHz, falling back to the lowest supported rate), sizes frames and buffers from
 * it, and runs one capture thread and one playback thread that move FRAME_SIZE-sample frames to
 * and from PJSIPWrapper. The expected order is init, start, stop, close. init allocates buffers
 * and fetches the AudioManager that start, stop, mute, speaker and volume methods use; start sets
 * call audio mode and launches the threads; stop clears the flags the threads poll, so each thread
 * releases its own AudioRecord or AudioTrack. State lives in static fields shared with
 * RecordThread, PlayThread and RecordSender.
 */
package com.jalvatra.pjsipwrapper;

import java.lang.reflect.Field;
import java.util.Locale;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.util.DeviceInfo;
import com.jalvatra.util.Log2;

public class PJSIPAudio {
	
	/**
	 * Lowercase substrings matched against Build.MODEL by containsThisDevice; a model on this list
	 * makes isOpenSLAllowed return false.
	 */
	private static final String[] OPENSL_BLOCKED_DEVICES = new String[] { 
		"gt-i9000", 
		"gt-p1000", 
		"gt-p1010", 
		"gt-i9100", 
		"nexus s", 
		"nexus s 4g", 
		"sch-i510", 
		"sch-i520", 
		"adr6400l", 
		"thunderbolt" };
	/**
	 * Models given 16 kHz by deviceSupportsHighSampleRate unless they are also in
	 * HIGH_SAMPLE_RATE_BLOCKED_DEVICES.
	 */
	private static final String[] HIGH_SAMPLE_RATE_DEVICES = new String[] { 
		"gt-i9000", 
		"gt-p1000", 
		"nexus s", 
		"nexus s 4g", 
		"htc evo 3d", 
		"pg86100", 
		"gt-i9100", 
		"sch-i510", 
		"sch-i520", 
		"adr6400l", 
		"thunderbolt" };
	/**
	 * Empty, so deviceHasBlockedHighSampleRate returns false on every model.
	 */
	private static final String[] HIGH_SAMPLE_RATE_BLOCKED_DEVICES = new String[0];
	/**
	 * Models on which isVolumeAdjustmentNeeded stays false even when DeviceInfo.isNexusOrSamsung
	 * is true.
	 */
	private static final String[] VOLUME_ADJUSTMENT_BLOCKED_DEVICES = new String[] { 
		"gt-p1010", 
		"gt-i9100", 
		"sgh-t959v" };
	/**
	 * Candidate rates, highest first; selectSafeSampleRate walks it backwards so the lowest
	 * supported rate wins.
	 */
	private static final int[] SAMPLE_RATES = { 44100, 22050, 16000, 11025, 8000 };
	private static final float HIGH_END_DEVICE_MIPS_THRESHOLD = 800f;
	/**
	 * Computed during class initialization and relies on the arrays declared above already being
	 * set; moving this field above them would leave selectBestSampleRate reading null arrays.
	 */
	private static final int SAMPLE_RATE = selectBestSampleRate();
	/**
	 * 160 samples per 8000 Hz unit: 8000 Hz gives MUL 1 and 160 samples (20 ms), 16000 Hz gives
	 * MUL 2 and 320 samples (20 ms); integer division makes 11025 Hz give MUL 1 as well.
	 */
	private static final int MUL = SAMPLE_RATE / 8000;
	static final int FRAME_SIZE = 160 * MUL;
	/**
	 * Current capture object, created and replaced by RecordThread and nulled when that thread
	 * exits.
	 */
	static AudioRecord sRecorder;
	static short[] sRecordBuffer;
	/**
	 * All-zero frame sent in place of microphone data while muted.
	 */
	static short[] sRecordNullBuffer;
	static AudioSender sSender;
	/**
	 * Null except while PlayThread runs; the volume methods use that to report whether they had
	 * any effect.
	 */
	static AudioTrack sPlayer;
	static short[] sPlayerBuffer;
	/**
	 * Checked by the capture path on every frame; true sends silence instead of recorded samples.
	 */
	static boolean sMute;
	private static boolean sPlay;
	private static boolean sRecord;
	/**
	 * Loop flags polled by PlayThread and RecordThread; the threads set them true themselves and
	 * stop sets them false.
	 */
	protected static boolean sPlaying;
	protected static boolean sRecording;
	/**
	 * Set when the speaker route changes on matching devices; RecordThread recreates the recorder
	 * when it sees it.
	 */
	static boolean sResetRecording;
	private static AudioManager sAudioManager;
	private static int sPlayBufferSize;
	private static int sRecordBufferSize;
	private static int sAECTail = 0;
	
	static {
		// Probes each candidate rate; it does not affect SAMPLE_RATE, which the field initializers
		// have already fixed before this block runs.
		checkSupportedSampleRates();
		// Each buffer is twice the platform minimum or five frames, whichever is larger; adding
		// the remainder modulo FRAME_SIZE then grows it, e.g. 1700 with 320-sample frames becomes
		// 1800.
		sPlayBufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2, FRAME_SIZE * 5);
		sPlayBufferSize += sPlayBufferSize % FRAME_SIZE;
		sRecordBufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2, FRAME_SIZE * 5);
		sRecordBufferSize += sRecordBufferSize % FRAME_SIZE;
		// Both directions then share the larger size, so getPlayLatency and getRecLatency report
		// the same value.
		sPlayBufferSize = Math.max(sPlayBufferSize, sRecordBufferSize);
		sRecordBufferSize = sPlayBufferSize;
	}
	
	private static int selectBestSampleRate() {
		// Prefers 16 kHz when the device qualifies, else 8 kHz; if the preferred rate is rejected,
		// it falls back to the lowest supported candidate.
		int ret = deviceSupportsHighSampleRate() ? 16000 : 8000;
		if (!isSampleRateSupported(ret)) {
			Log2.logDebug(String.format("PJSIPAudio desired sample rate %d is not supported, finding other...", ret));
			ret = selectSafeSampleRate();
		}
		
		return ret;
	}
	
	private static int selectSafeSampleRate() {
		// Defaults to the last entry, 8000, if no candidate is supported.
		int ret = SAMPLE_RATES[SAMPLE_RATES.length - 1];
		for (int i = SAMPLE_RATES.length - 1; i >= 0; i--) {
			int sampleRate = SAMPLE_RATES[i];
			if (isSampleRateSupported(sampleRate)) {
				String message = String.format("PJSIPAudio sampleRate %d looks OK", sampleRate);
				Log2.check();
				ret = sampleRate;
				break;
			}
		}
		
		return ret;
	}
	
	private static int getSampleRate() {
		String message = "PJSIPAudio.getSampleRate sr = " + SAMPLE_RATE;
		Log2.ping();
		return SAMPLE_RATE;
	}
	
	/**
	 * Must run before start: it stores which directions are active, allocates their buffers and
	 * fetches the AudioManager that start, stop, setMute, setSpeaker and the volume methods
	 * dereference.
	 */
	private static void init(boolean record, boolean play) {
		String message = "PJSIPAudio.init() r=" + record + " p=" + play;
		Log2.ping();
		logInfo();
		
		sRecord = record;
		sPlay = play;
		if (sRecord) {
			initRecorder();
		}
		if (sPlay) {
			initPlayer();
		}
		sAudioManager = (AudioManager)VippieApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	}
	
	private static void logInfo() {
		Log2.logDebug(String.format("jniSoundSampleRate: %d", SAMPLE_RATE));
		Log2.logDebug(String.format("supportsOpenSL: %b openSLAllowed: %b", isOpenSL(), isOpenSLAllowed()));
		Log2.logDebug(String.format("highSampleRate: %b highSampleRateBlocked: %b", deviceSupportsHighSampleRate(), deviceHasBlockedHighSampleRate()));
		Log2.logDebug(String.format("mips: %f isHighEndDevice: %b", DeviceInfo.getCpuInfo().bogoMips, isHighEndDevice()));
		Log2.logDebug(String.format("volumeAdjustment: %b", isVolumeAdjustmentNeeded()));
	}
	
	/**
	 * Drops the AudioManager, so start, stop, setMute or setSpeaker called before another init
	 * would hit a null reference.
	 */
	private static void close() {
		Log2.ping();
		if (sRecord) {
			closeRecorder();
		}
		if (sPlay) {
			closePlayer();
		}
		sAudioManager = null;
	}
	
	/**
	 * Puts audio into call mode with the mic unmuted and the speaker off, then launches capture
	 * and playback threads for the directions chosen in init.
	 */
	private static void start() {
		Log2.ping();
		sResetRecording = false;
		sAudioManager.setMicrophoneMute(false);
		setAudioMode();
		// Unmute is repeated after the mode switch so the microphone ends up unmuted whatever the
		// mode change did to it.
		sAudioManager.setMicrophoneMute(false);
		sAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
		setMute(false);
		setSpeaker(false);
		// setSpeaker may have scheduled a recorder reset on matching devices; clearing it here
		// stops the new RecordThread from recreating a recorder it has only just created.
		sResetRecording = false;
		
		Log2.check();
		logAudioManagerSettings();
		
		if (sRecord) {
			startRecorder();
		}
		if (sPlay) {
			startPlayer();
		}
	}
	
	/**
	 * Uses the first of MODE_IN_COMMUNICATION and MODE_IN_CALL_NETWORK that can be read
	 * reflectively, since either may be absent on the running platform; if both fail, non-matching
	 * devices use MODE_IN_CALL and matching devices keep MODE_NORMAL.
	 */
	private static void setAudioMode() {
		boolean success = false;
		int mode = AudioManager.MODE_NORMAL;
		try {
			mode = getModeInCommunicationValue();
			success = true;
			Log2.check();
		}
		catch (Exception e) {
			Log2.logDebug("Error while obtaining MODE_IN_COMMUNICATION: " + e);
		}
		
		if (!success) {
			try {
				mode = getModeInCallNetworkValue();
				success = true;
				Log2.check();
			}
			catch (Exception e) {
				Log2.logDebug("Error while obtaining MODE_IN_CALL_NETWORK: " + e);
			}
		}
		
		if (!success) {
			if (DeviceInfo.isNexusOrSamsung()) {
				if (isOpenSL()) {
					mode = AudioManager.MODE_NORMAL;
				}
			}
			else {
				mode = AudioManager.MODE_IN_CALL;
			}
		}
		
		String message = "PJSIPAudio setting audio mode to: " + mode;
		Log2.check();
		sAudioManager.setMode(mode);
	}
	
	/**
	 * Reads the static constant by reflection (getInt ignores its argument for static fields) and
	 * rethrows any failure unchecked so setAudioMode can fall back.
	 */
	private static int getModeInCommunicationValue() {
		try {
			Field f = AudioManager.class.getDeclaredField("MODE_IN_COMMUNICATION");
			return f.getInt(AudioManager.class);
		}
		catch (Exception e) {
			Log2.logDebug("PJSIPAudio MODE_IN_COMMUNICATION obtain error: " + e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Same reflective lookup for the other mode constant; a failure is rethrown for the caller to
	 * handle.
	 */
	private static int getModeInCallNetworkValue() {
		try {
			Field f = AudioManager.class.getDeclaredField("MODE_IN_CALL_NETWORK");
			return f.getInt(AudioManager.class);
		}
		catch (Exception e) {
			Log2.logDebug("PJSIPAudio MODE_IN_CALL_NETWORK obtain error: " + e);
			throw new RuntimeException(e);
		}
	}
	
	private static void logAudioManagerSettings() {
		String message = "PJSIPAudio audio mode: " + sAudioManager.getMode();
		Log2.check();
		message = "PJSIPAudio stream volume: " + sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		Log2.check();
		message = "PJSIPAudio stream max volume: " + sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		Log2.check();
		message = "PJSIPAudio mic mute: " + sAudioManager.isMicrophoneMute();
		Log2.check();
		message = "PJSIPAudio speakerphone on: " + sAudioManager.isSpeakerphoneOn();
		Log2.check();
		message = "PJSIPAudio wiredheadset on: " + sAudioManager.isWiredHeadsetOn();
		Log2.check();
	}
	
	/**
	 * Only clears the loop flags, so each thread finishes its current frame and releases its own
	 * audio object, possibly after this returns; then it restores speaker off, unmuted and
	 * MODE_NORMAL.
	 */
	private static void stop() {
		Log2.ping();
		if (sRecord) {
			stopRecorder();
		}
		if (sPlay) {
			stopPlayer();
		}
		setSpeaker(false);
		setMute(false);
		sAudioManager.setMode(AudioManager.MODE_NORMAL);
	}
	
	/**
	 * Skips allocation while a capture thread is still running, keeping the buffers it uses;
	 * otherwise allocates the read buffer and a zero-filled silence frame.
	 */
	private static void initRecorder() {
		if (isRecording()) {
			Log2.logError("PJSIPAudio: initPlayer(): Already inited");
			return;
		}
		
		String message = String.format("Recorder buffer size: %d", sRecordBufferSize);
		Log2.check();
		sRecordBuffer = new short[sRecordBufferSize];
		sRecordNullBuffer = new short[FRAME_SIZE];
	}
	
	/**
	 * Same guard for playback, since PlayThread nulls sPlayerBuffer only when it exits.
	 */
	private static void initPlayer() {
		if (sPlaying) {
			Log2.logError("PJSIPAudio: initPlayer(): Already inited");
			return;
		}
		
		String message = String.format("Player buffer size: %d", sPlayBufferSize);
		Log2.check();
		sPlayerBuffer = new short[sPlayBufferSize];
	}
	
	/**
	 * Creates a fresh recorder on every call; RecordThread calls it at start and on each reset,
	 * and stops and releases what it returns.
	 */
	static AudioRecord createRecorder() {
		String message = "Creating recorder - buffer size: " + sRecordBufferSize;
		Log2.verify();
		return new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, sRecordBufferSize);
	}
	
	private static void checkSupportedSampleRates() {
		for (int sampleRate : SAMPLE_RATES) {
			String message = String.format("Sample rate: %d Hz : %b", sampleRate, isSampleRateSupported(sampleRate));
			Log2.check();
		}
	}
	
	/**
	 * getMinBufferSize returns a negative error code for unsupported parameters, so a positive
	 * size means the rate is usable for mono 16-bit capture.
	 */
	private static boolean isSampleRateSupported(int sampleRate) {
		int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		return size > 0;
	}
	
	private static void setRecording(boolean isRecording) {
		PJSIPAudio.sRecording = isRecording;
	}
	
	private static boolean isRecording() {
		return PJSIPAudio.sRecording;
	}
	
	private static void setResetRecording(boolean resetRecording) {
		sResetRecording = resetRecording;
	}
	
	static boolean isResetRecordingScheduled() {
		return sResetRecording;
	}
	
	private static void startRecorder() {
		new RecordThread().start();
	}
	
	/**
	 * Builds a streaming voice-call track; on devices needing volume adjustment its gain is set to
	 * the stream volume ratio, e.g. 3 of 5 gives 0.6. Reads sAudioManager, so init must have run.
	 */
	static AudioTrack createPlayer() {
		String message = "Creating player - buffer size: " + sPlayBufferSize;
		Log2.verify();
		AudioTrack audioTrack = new AudioTrack(
				AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, 
				AudioFormat.ENCODING_PCM_16BIT, sPlayBufferSize, AudioTrack.MODE_STREAM);
		
		if (isVolumeAdjustmentNeeded()) {
			float volume = (float)sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) 
				/ sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			audioTrack.setStereoVolume(volume, volume);
		}
		
		return audioTrack;
	}
	
	private static void startPlayer() {
		new PlayThread().start();
	}
	
	/**
	 * Paces the audio loops: 10 ms on high-end devices, 1 ms otherwise; an interrupt just ends the
	 * sleep early.
	 */
	static void yieldCurrentThread() {
		try {
			Thread.sleep(getDefaultThreadSleepTime());
		}
		catch (InterruptedException e) {
		}
	}
	
	private static int getDefaultThreadSleepTime() {
		return isHighEndDevice() ? 10 : 1;
	}
	
	private static void stopRecorder() {
		sRecording = false;
	}
	
	private static void stopPlayer() {
		sPlaying = false;
	}
	
	private static void closeRecorder() {
	}
	
	private static void closePlayer() {
	}
	
	private static void sendAudio() {
		int read = sRecorder.read(sRecordBuffer, 0, FRAME_SIZE);
		if (read != FRAME_SIZE) {
			Log2.logDebug("PJSIPAudio: read size != FRAME_SIZE");
		}
		if (sMute) {
			PJSIPWrapper.sendAudio(sRecordNullBuffer, FRAME_SIZE);
		}
		else {
			if(DeviceInfo.isNexusOrSamsung()) {
				for (int i = 0; i < FRAME_SIZE; i++) {
					sRecordBuffer[i] = (short) (sRecordBuffer[i] >> 2);
				}
			}
			PJSIPWrapper.sendAudio(sRecordBuffer, FRAME_SIZE);
		}
	}
	
	/**
	 * Pulls one frame from PJSIPWrapper into sPlayerBuffer and writes it to the track; a short
	 * write is only logged.
	 */
	static void receiveAudio() {
		PJSIPWrapper.receiveAudio(sPlayerBuffer, FRAME_SIZE);
		int write = sPlayer.write(sPlayerBuffer, 0, FRAME_SIZE);
		if (write != FRAME_SIZE) {
			Log2.logDebug("PJSIPAudio: write size != FRAME_SIZE");
		}
	}
	
	/**
	 * Maps a 0-100 percentage to track gain, e.g. 50 gives 0.5; returns false when no player
	 * exists, that is outside PlayThread's lifetime.
	 */
	public static boolean setVolume(int volume) {
		if (sPlayer != null) {
			sPlayer.setStereoVolume((float)volume / 100, (float)volume / 100);
			return true;
		}
		return false;
	}
	
	/**
	 * Raises the system voice-call stream one step with on-screen UI, then copies the new level
	 * ratio into the track gain; false when no player exists.
	 */
	public static boolean incVolume() {
		if (sPlayer != null) {
			sAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			float volume = (float)sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) 
				/ sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			sPlayer.setStereoVolume(volume, volume);
			return true;
		}
		return false;
	}
	
	/**
	 * Same as incVolume but lowers the stream one step.
	 */
	public static boolean decVolume() {
		if (sPlayer != null) {
			sAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			float volume = (float)sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) 
				/ sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			sPlayer.setStereoVolume(volume, volume);
			return true;
		}
		return false;
	}
	
	/**
	 * sMute makes the capture path send the silence frame; with OpenSL the system microphone is
	 * muted too.
	 */
	public static void setMute(boolean mute) {
		sMute = mute;
		if(isOpenSL()) {
			sAudioManager.setMicrophoneMute(mute);
		}
	}
	
	public static boolean isMuted() {
		return sMute;
	}
	
	/**
	 * Does nothing if the speaker is already in the requested state; on matching devices a change
	 * also schedules a recorder reset, which RecordThread performs before its next frame.
	 */
	public static void setSpeaker(boolean enable) {
		boolean isCurrentlyEnabled = sAudioManager.isSpeakerphoneOn();
        String message = String.format("PJSIPAudio enabling speaker: %b currentlyEnabled: %b", enable, isCurrentlyEnabled);
        Log2.check();
		if (enable == isCurrentlyEnabled) {
			Log2.logDebug("PJSIPAudio speaker already in this state");
		}
		else if (DeviceInfo.isNexusOrSamsung()) {
			sAudioManager.setSpeakerphoneOn(enable);
			sResetRecording = true;
		}
		else {
			sAudioManager.setSpeakerphoneOn(enable);
		}
	}
	
	public static boolean isSpeakerEnable() {
		return sAudioManager.isSpeakerphoneOn();
	}
	
	public static void setBluetoothEnable(boolean enable) {
		
	}
	
	/**
	 * Keeps the tail value and passes it to PJSIPWrapper.setAEC along with 0.
	 */
	public static void setAEC(int tail) {
		sAECTail = tail;
		PJSIPWrapper.setAEC(tail, 0);
	}
	
	/**
	 * True on SDK level 9 or later unless the model is on OPENSL_BLOCKED_DEVICES.
	 */
	public static boolean isOpenSL() {
		return DeviceInfo.getSdkVersion() >= 9 && isOpenSLAllowed();
	}
	
	/**
	 * Buffer length converted to milliseconds at SAMPLE_RATE, e.g. 1600 at 16000 Hz gives 100.
	 */
	public static int getPlayLatency() {
		int ret = sPlayBufferSize * 1000 / SAMPLE_RATE;
		String message = "PJSIPAudio: play latency=" + ret;
		Log2.verify();
		return ret;
	}
	
	public static int getRecLatency() {
		int ret = sRecordBufferSize * 1000 / SAMPLE_RATE;
		String message = "PJSIPAudio: rec latency=" + ret;
		Log2.verify();
		return ret;
	}
	
	public static boolean isOpenSLAllowed() {
		return !containsThisDevice(OPENSL_BLOCKED_DEVICES);
	}
	
	public static boolean deviceHasBlockedHighSampleRate() {
		return containsThisDevice(HIGH_SAMPLE_RATE_BLOCKED_DEVICES);
	}
	
	/**
	 * Order matters: the blocked list wins, then the listed models, then the bogomips test.
	 */
	public static boolean deviceSupportsHighSampleRate() {
		boolean highSampleRate = false;
		boolean highSampleRateBlocked = containsThisDevice(HIGH_SAMPLE_RATE_BLOCKED_DEVICES);
		if (highSampleRateBlocked) {
			highSampleRate = false;
		}
		else if (containsThisDevice(HIGH_SAMPLE_RATE_DEVICES)) {
			highSampleRate = true;
		}
		else if (isHighEndDevice()) {
			highSampleRate = true;
		}
		
		return highSampleRate;
	}
	
	/**
	 * High-end means reported bogomips above 800.
	 */
	public static boolean isHighEndDevice() {
		return DeviceInfo.getCpuInfo().bogoMips > HIGH_END_DEVICE_MIPS_THRESHOLD;
	}
	
	/**
	 * Case-insensitive substring match, so an entry also matches any longer model name containing
	 * it, such as nexus s within nexus s 4g; an empty list never matches.
	 */
	private static boolean containsThisDevice(String[] args) {
		boolean ret = false;
		String model = Build.MODEL.toLowerCase(Locale.US);
		for (String device : args) {
			if (model.contains(device)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * True only on matching devices not listed in VOLUME_ADJUSTMENT_BLOCKED_DEVICES; it drives
	 * both playback gain in createPlayer and capture attenuation in RecordSender.
	 */
	public static boolean isVolumeAdjustmentNeeded() {
		boolean needed = false;
		boolean volumeAdjustmentBlocked = containsThisDevice(VOLUME_ADJUSTMENT_BLOCKED_DEVICES);
		if (DeviceInfo.isNexusOrSamsung() && !volumeAdjustmentBlocked) {
			needed = true;
		}
		
		return needed;
	}
	
}
