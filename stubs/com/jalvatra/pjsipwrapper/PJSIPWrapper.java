/*
 * Stand-in for the native PJSIP engine (the JNI class com.jalvatra.pjsipwrapper.PJSIPWrapper),
 * which can't be had here. Plain Java, with the members the app calls. It keeps accounts, calls,
 * holds and the conference, and reports through the PJSIPCallback given to setListener what the
 * engine reports for them: registration state, call states in PJSIP invite states (0 NULL,
 * 1 CALLING, 2 INCOMING, 3 EARLY, 4 CONNECTING, 5 CONFIRMED, 6 DISCONNECTED), media states
 * (1 active, 2 held here) and message send status. It has no network and no tunnel: what only a
 * network brings (the registrar's answer, an incoming call or message, the remote side ringing or
 * answering, a presence notice) is not raised by itself; a run gives the registrar's answer
 * through registrarAnswers, the far end of a call through callArrives, remoteAnswers and
 * remoteHangsUp, the server's answer to a message through serverAnswers, and reads what the app sent through takeSent (presence requests: takePresence). While a call is confirmed it runs the app's audio device
 * playing silence; nothing is captured and audio frames go nowhere. Video: a far end that calls
 * with video (callArrives(uri, true)) offers H264, H263-1998 and H263; answered with video, the
 * call takes the app's enabled video codec of highest priority. Both ends' session descriptions
 * (SDP) name the loop-back address, as the video library's stand-in sends nothing out.
 */
package com.jalvatra.pjsipwrapper;

import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class PJSIPWrapper {

	private static PJSIPCallback listener;
	private static boolean initialized;
	private static boolean running;

	/** account id -> local URI */
	private static final Map accounts = new TreeMap();
	private static int nextAccountId = 0;

	/** call id -> invite state */
	private static final Map calls = new HashMap();
	private static final Set conferenceCalls = new HashSet();
	private static final Map localVideoModes = new HashMap();
	/** calls whose far end offers video; call id -> the video codec agreed; codec -> priority */
	private static final Set remoteVideo = new HashSet();
	private static final Map videoCodecs = new HashMap();
	private static final Map codecPriorities = new HashMap();
	private static final String[] VIDEO_CODECS = { "H264/90000", "H263-1998/90000", "H263/90000" };
	private static final int[] VIDEO_PAYLOAD_TYPES = { 96, 97, 34 };
	private static int nextCallId = 0;
	private static boolean audioRunning;

	/** What the app had the engine send or set: answers to calls, DTMF, REFER, MESSAGE, codec priorities. */
	private static final List sent = new ArrayList();

	/** Presence requests: PUBLISH, (UN)SUBSCRIBE, answers to watchers. Apart, as the app sends them from its own thread. */
	private static final List presence = new ArrayList();

	/** Messages sent, each { to, callerId }, waiting for the server's answer. */
	private static final List unanswered = new ArrayList();

	private PJSIPWrapper() {
	}

	// ------------------------------------------
	// stack
	// ------------------------------------------

	public static boolean isTunnelEnabled() {
		return false;
	}

	public static boolean isNewTunnel() {
		return false;
	}

	public static void setTunnelAddresses(String ip1, int port1, String ip2, int port2, String ip3, int port3) {
	}

	public static void setTunnelPort(int port) {
	}

	public static void setTunnelIP(String ip) {
	}

	public static synchronized void setListener(PJSIPCallback callback) {
		listener = callback;
	}

	public static synchronized void setUserAgent(String ua) {
	}

	public static synchronized int init(int transport, String outboundProxy, String stunServer, String srvDomain, boolean secure) {
		if (initialized) {
			return -1;
		}
		initialized = true;
		return 0;
	}

	public static synchronized int main() {
		if (!initialized) {
			return -1;
		}
		running = true;
		return 0;
	}

	public static synchronized int release() {
		accounts.clear();
		calls.clear();
		runAudio(false);
		conferenceCalls.clear();
		localVideoModes.clear();
		remoteVideo.clear();
		videoCodecs.clear();
		codecPriorities.clear();
		unanswered.clear();
		initialized = false;
		running = false;
		return 0;
	}

	// ------------------------------------------
	// accounts
	// ------------------------------------------

	public static synchronized int[] getAccounts() {
		int[] ids = new int[accounts.size()];
		int i = 0;
		for (Iterator it = accounts.keySet().iterator(); it.hasNext(); ) {
			ids[i++] = ((Integer) it.next()).intValue();
		}
		return ids;
	}

	/** A running stack takes the account; the registrar's answer comes later (registrarAnswers). */
	public static synchronized int registerAccount(String localUri, String regUri, String realm, String authUser,
			String password, String proxy, boolean allowRewrite, boolean secure) {
		if (!running) {
			return -1;
		}
		int id = nextAccountId++;
		accounts.put(Integer.valueOf(id), localUri);
		return id;
	}

	/**
	 * Not an engine member: the registrar's answer (200, 403, ...) only a network brings, so a run
	 * gives it here and the engine reports it to its listener as the registration state.
	 */
	public static void registrarAnswers(int code) {
		PJSIPCallback l = listener;
		if (l != null && !accounts.isEmpty()) {
			l.onStatus(code);
		}
	}

	public static synchronized int removeAccount(int accId) {
		return accounts.remove(Integer.valueOf(accId)) != null ? 0 : -1;
	}

	// ------------------------------------------
	// calls
	// ------------------------------------------

	private static boolean hasAccount(int accId) {
		return accounts.containsKey(Integer.valueOf(accId));
	}

	/** A call id the engine does not know counts as ended. */
	private static int stateOf(int callId) {
		Integer state = (Integer) calls.get(Integer.valueOf(callId));
		return state != null ? state.intValue() : 6;
	}

	private static void setState(int callId, int state) {
		calls.put(Integer.valueOf(callId), Integer.valueOf(state));
		if (state == 6) {
			conferenceCalls.remove(Integer.valueOf(callId));
		}
	}

	private static void reportState(int callId, int state, int code, String text) {
		if (state == 6) {
			runAudio(false);
		}
		PJSIPCallback l = listener;
		if (l != null) {
			l.onDetailedStatus(callId, state, code, text);
		}
	}

	private static void reportMedia(int callId, int mediaState) {
		if (mediaState == 1) {
			runAudio(true);
		}
		PJSIPCallback l = listener;
		if (l != null) {
			l.onStatusPair(callId, mediaState);
		}
	}

	/**
	 * The engine runs the app's Java audio device (PJSIPAudio, whose private init, start, stop and
	 * close it calls through JNI) while a call is confirmed: here it plays what receiveAudio gives
	 * and captures nothing.
	 */
	private static void runAudio(boolean run) {
		synchronized (PJSIPWrapper.class) {
			if (run == audioRunning || !run && calls.containsValue(Integer.valueOf(5))) {
				return;
			}
			audioRunning = run;
		}
		try {
			if (run) {
				audio("init", Boolean.FALSE, Boolean.TRUE);
				audio("start");
			} else {
				audio("stop");
				audio("close");
			}
			// the device's thread starts and ends with the call
			for (int i = 0; i < 200 && (PJSIPAudio.sPlayer != null) != run; i++) {
				Thread.sleep(5);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void audio(String name, Object... args) throws Exception {
		Class[] types = new Class[args.length];
		Arrays.fill(types, boolean.class);
		Method method = PJSIPAudio.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		method.invoke(null, args);
	}

	public static int makeCall(int accId, String uri, int callTypeFlag) {
		int callId;
		synchronized (PJSIPWrapper.class) {
			if (!running || !hasAccount(accId)) {
				return -1;
			}
			callId = nextCallId++;
			setState(callId, 1);
			localVideoModes.put(Integer.valueOf(callId), Integer.valueOf(callTypeFlag != 0 ? 1 : 0));
		}
		reportState(callId, 1, 0, "");
		return callId;
	}

	public static int hangupCall(int callId) {
		synchronized (PJSIPWrapper.class) {
			if (stateOf(callId) == 6) {
				return -1;
			}
			setState(callId, 6);
		}
		reportState(callId, 6, 200, "Normal call clearing");
		return 0;
	}

	/** 200 answers (CONNECTING, then CONFIRMED with active media); a code of 300 or more declines. */
	public static int answerCall(int callId, int sipStatus, boolean video) {
		synchronized (PJSIPWrapper.class) {
			int state = stateOf(callId);
			if (state != 2 && state != 3) {
				return -1;
			}
			sent.add("answer " + callId + " " + sipStatus);
			if (sipStatus >= 300) {
				setState(callId, 6);
			} else {
				setState(callId, 5);
				String codec = null;
				int best = 0;
				for (int i = 0; video && remoteVideo.contains(Integer.valueOf(callId)) && i < VIDEO_CODECS.length; i++) {
					Integer priority = (Integer) codecPriorities.get(VIDEO_CODECS[i]);
					if (priority != null && priority.intValue() > best) {
						best = priority.intValue();
						codec = VIDEO_CODECS[i];
					}
				}
				videoCodecs.put(Integer.valueOf(callId), codec);
				localVideoModes.put(Integer.valueOf(callId), Integer.valueOf(codec != null ? 1 : 0));
			}
		}
		if (sipStatus >= 300) {
			reportState(callId, 6, sipStatus, sipStatus == 486 ? "Busy Here" : "Declined");
		} else {
			reportState(callId, 4, sipStatus, "OK");
			reportState(callId, 5, sipStatus, "OK");
			reportMedia(callId, 1);
		}
		return 0;
	}

	public static synchronized int dialDTMF(int callId, String digits, int mode) {
		return stateOf(callId) == 5 && sent.add("DTMF " + callId + " " + digits) ? 0 : -1;
	}

	/**
	 * Not an engine member: a call from uri arrives, as only a network brings one; the engine
	 * reports it to its listener. Returns the new call id, -1 without a registered account.
	 */
	public static int callArrives(String uri) {
		return callArrives(uri, false);
	}

	/** Not an engine member: as callArrives(uri), the far end offering video when video is set. */
	public static int callArrives(String uri, boolean video) {
		int callId;
		synchronized (PJSIPWrapper.class) {
			if (!running || accounts.isEmpty()) {
				return -1;
			}
			callId = nextCallId++;
			setState(callId, 2);
			if (video) {
				remoteVideo.add(Integer.valueOf(callId));
			}
		}
		PJSIPCallback l = listener;
		if (l != null) {
			l.onNamedStatus(callId, uri);
		}
		return callId;
	}

	/**
	 * Not an engine member: the far end answers an outgoing call: 180 rings (EARLY), 200 takes it
	 * (CONNECTING, CONFIRMED, active media), 300 or more refuses it (DISCONNECTED).
	 */
	public static void remoteAnswers(int callId, int code) {
		synchronized (PJSIPWrapper.class) {
			int state = stateOf(callId);
			if (state != 1 && state != 3) {
				return;
			}
			setState(callId, code < 200 ? 3 : code < 300 ? 5 : 6);
		}
		if (code < 200) {
			reportState(callId, 3, code, "Ringing");
		} else if (code < 300) {
			reportState(callId, 4, code, "OK");
			reportState(callId, 5, code, "OK");
			reportMedia(callId, 1);
		} else {
			reportState(callId, 6, code, "Busy Here");
		}
	}

	/** Not an engine member: the far end ends the call (BYE, or CANCEL before an answer). */
	public static void remoteHangsUp(int callId) {
		synchronized (PJSIPWrapper.class) {
			if (stateOf(callId) == 6) {
				return;
			}
			setState(callId, 6);
		}
		reportState(callId, 6, 200, "Normal call clearing");
	}

	public static int setCallHold(int callId, boolean hold) {
		synchronized (PJSIPWrapper.class) {
			if (stateOf(callId) != 5) {
				return -1;
			}
		}
		reportMedia(callId, hold ? 2 : 1);
		return 0;
	}

	public static synchronized int addToConference(int callId) {
		if (stateOf(callId) != 5) {
			return -1;
		}
		conferenceCalls.add(Integer.valueOf(callId));
		return 0;
	}

	public static synchronized int removeFromConference(int callId) {
		return conferenceCalls.remove(Integer.valueOf(callId)) ? 0 : -1;
	}

	public static synchronized int transferCall(int callId, String uri) {
		return stateOf(callId) == 5 && sent.add("REFER " + callId + " " + uri) ? 0 : -1;
	}

	public static synchronized int transferCalls(int fromCallId, int toCallId) {
		return stateOf(fromCallId) == 5 && stateOf(toCallId) == 5 && sent.add("REFER " + fromCallId + " to call " + toCallId) ? 0 : -1;
	}

	public static int setVideo(int callId, boolean enable) {
		synchronized (PJSIPWrapper.class) {
			if (stateOf(callId) == 6) {
				return -1;
			}
			localVideoModes.put(Integer.valueOf(callId), Integer.valueOf(enable ? 1 : 0));
		}
		PJSIPCallback l = listener;
		if (l != null) {
			l.onCountChanged(callId, enable ? 1 : 0);
		}
		return 0;
	}

	public static synchronized int getLocalVideoMode(int callId) {
		Integer mode = (Integer) localVideoModes.get(Integer.valueOf(callId));
		return mode != null ? mode.intValue() : 0;
	}

	public static synchronized int getRemoteVideoMode(int callId) {
		return remoteVideo.contains(Integer.valueOf(callId)) ? 1 : 0;
	}

	/** The far end's: the video codecs it offers, once agreed the agreed one. */
	public static synchronized String getCallRemoteSDP(int callId) {
		String codec = (String) videoCodecs.get(Integer.valueOf(callId));
		return sdp(callId, 6000, codec != null ? new String[] { codec }
				: remoteVideo.contains(Integer.valueOf(callId)) ? VIDEO_CODECS : new String[0]);
	}

	public static synchronized String getCallLocalSDP(int callId) {
		String codec = (String) videoCodecs.get(Integer.valueOf(callId));
		return sdp(callId, 4000, codec != null ? new String[] { codec } : new String[0]);
	}

	private static String sdp(int callId, int firstPort, String[] video) {
		if (!calls.containsKey(Integer.valueOf(callId))) {
			return null;
		}
		int port = firstPort + 4 * callId;
		StringBuilder sdp = new StringBuilder("v=0\r\no=- " + port + " 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\n"
				+ "t=0 0\r\nm=audio " + port + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n");
		StringBuilder rtpmaps = new StringBuilder();
		for (int i = 0; i < video.length; i++) {
			int type = VIDEO_PAYLOAD_TYPES[Arrays.asList(VIDEO_CODECS).indexOf(video[i])];
			sdp.append(i == 0 ? "m=video " + (port + 2) + " RTP/AVP " : " ").append(type).append(i == video.length - 1 ? "\r\n" : "");
			rtpmaps.append("a=rtpmap:" + type + " " + video[i] + "\r\n");
		}
		return sdp.append(rtpmaps).toString();
	}

	/** Writes this end's session description of a call with video to path, for the video receiver. */
	public static int saveVideoSdp(int callId, String path) {
		String sdp;
		synchronized (PJSIPWrapper.class) {
			sdp = videoCodecs.get(Integer.valueOf(callId)) != null ? getCallLocalSDP(callId) : null;
		}
		if (sdp == null) {
			return -1;
		}
		try (FileWriter file = new FileWriter(path)) {
			file.write(sdp);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	// ------------------------------------------
	// messages and presence
	// ------------------------------------------

	/** A message from a known account goes out; the server's answer comes later (serverAnswers). */
	public static synchronized int sendSMS(int accId, String text, String to, String from, String contentType,
			String confirmationData, String callerId) {
		if (!running || !hasAccount(accId) || !sent.add("MESSAGE " + to + " " + contentType + " " + text)) {
			return -1;
		}
		unanswered.add(new String[] { to, callerId });
		return 0;
	}

	/**
	 * Not an engine member: the server's final answer (200, 404, ...) to the oldest message still
	 * waiting for one, which only a network brings; the engine reports it as the message status.
	 */
	public static void serverAnswers(int code) {
		String[] message;
		synchronized (PJSIPWrapper.class) {
			message = unanswered.isEmpty() ? null : (String[]) unanswered.remove(0);
		}
		PJSIPCallback l = listener;
		if (l != null && message != null) {
			l.onPairMessage(message[0], message[1], code);
		}
	}

	public static synchronized int publishMyPresence(int accId, int status, String note) {
		return hasAccount(accId) && presence.add("PUBLISH " + status + " " + note) ? 0 : -1;
	}

	public static synchronized int subscribeForPresence(String uri, boolean subscribe) {
		return running && !accounts.isEmpty() && presence.add((subscribe ? "SUBSCRIBE " : "UNSUBSCRIBE ") + uri) ? 0 : -1;
	}

	public static synchronized int sendPresenceSubscribeRequestResponse(int accId, String uri, boolean approve) {
		return hasAccount(accId) && presence.add((approve ? "approve " : "refuse ") + uri) ? 0 : -1;
	}

	/** Not an engine member: what was sent or set since the last call (see sent), oldest first. */
	public static synchronized String[] takeSent() {
		String[] taken = (String[]) sent.toArray(new String[sent.size()]);
		sent.clear();
		return taken;
	}

	/** Not an engine member: the presence requests sent since the last call (see presence), oldest first. */
	public static synchronized String[] takePresence() {
		String[] taken = (String[]) presence.toArray(new String[presence.size()]);
		presence.clear();
		return taken;
	}

	// ------------------------------------------
	// media
	// ------------------------------------------

	public static synchronized void setCodecPriority(String codec, int priority) {
		codecPriorities.put(codec, Integer.valueOf(priority));
		sent.add("codec " + codec + " " + priority);
	}

	public static void setAEC(int tail, int flags) {
	}

	public static int sendAudio(short[] frame, int samples) {
		return 0;
	}

	/** Gives a frame of silence each 20 ms (a frame's length). */
	public static int receiveAudio(short[] buffer, int samples) {
		Arrays.fill(buffer, 0, Math.min(samples, buffer.length), (short) 0);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return 0;
	}
}
