/*
 * Stand-in for the native PJSIP engine (the JNI class com.jalvatra.pjsipwrapper.PJSIPWrapper),
 * which can't be had here. Plain Java, with the members the app calls. It keeps accounts, calls,
 * holds and the conference, and reports through the PJSIPCallback given to setListener what the
 * engine reports for them: registration state, call states in PJSIP invite states (0 NULL,
 * 1 CALLING, 2 INCOMING, 3 EARLY, 4 CONNECTING, 5 CONFIRMED, 6 DISCONNECTED), media states
 * (1 active, 2 held here) and message send status. It has no network and no tunnel: what only a
 * network brings (an incoming call or message, the remote side ringing or answering, a presence
 * notice) is not raised here. Audio frames go nowhere and no SDP is negotiated.
 */
package com.jalvatra.pjsipwrapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class PJSIPWrapper {

	private static PJSIPCallback listener;
	private static boolean initialized;
	private static boolean running;
	private static String userAgent;
	private static int aecTail;

	/** account id -> local URI */
	private static final Map accounts = new TreeMap();
	private static int nextAccountId = 0;

	/** call id -> invite state */
	private static final Map calls = new HashMap();
	private static final Set heldCalls = new HashSet();
	private static final Set conferenceCalls = new HashSet();
	private static final Map localVideoModes = new HashMap();
	private static int nextCallId = 0;

	private static final Map codecPriorities = new HashMap();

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
		userAgent = ua;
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
		heldCalls.clear();
		conferenceCalls.clear();
		localVideoModes.clear();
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

	/** There is no registrar: a running stack takes the account and reports it registered (200). */
	public static int registerAccount(String localUri, String regUri, String realm, String authUser,
			String password, String proxy, boolean allowRewrite, boolean secure) {
		int id;
		synchronized (PJSIPWrapper.class) {
			if (!running) {
				return -1;
			}
			id = nextAccountId++;
			accounts.put(Integer.valueOf(id), localUri);
		}
		PJSIPCallback l = listener;
		if (l != null) {
			l.onStatus(200);
		}
		return id;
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

	/** A call id the stand-in did not make is an incoming call the network brought. */
	private static int stateOf(int callId) {
		Integer state = (Integer) calls.get(Integer.valueOf(callId));
		if (state == null) {
			if (callId < 0) {
				return 6;
			}
			calls.put(Integer.valueOf(callId), Integer.valueOf(2));
			return 2;
		}
		return state.intValue();
	}

	private static void setState(int callId, int state) {
		calls.put(Integer.valueOf(callId), Integer.valueOf(state));
		if (state == 6) {
			heldCalls.remove(Integer.valueOf(callId));
			conferenceCalls.remove(Integer.valueOf(callId));
		}
	}

	private static void reportState(int callId, int state, int code, String text) {
		PJSIPCallback l = listener;
		if (l != null) {
			l.onDetailedStatus(callId, state, code, text);
		}
	}

	private static void reportMedia(int callId, int mediaState) {
		PJSIPCallback l = listener;
		if (l != null) {
			l.onStatusPair(callId, mediaState);
		}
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
			if (sipStatus >= 300) {
				setState(callId, 6);
			} else {
				setState(callId, 5);
				localVideoModes.put(Integer.valueOf(callId), Integer.valueOf(video ? 1 : 0));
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
		return stateOf(callId) == 5 ? 0 : -1;
	}

	public static int setCallHold(int callId, boolean hold) {
		synchronized (PJSIPWrapper.class) {
			if (stateOf(callId) != 5) {
				return -1;
			}
			if (hold) {
				heldCalls.add(Integer.valueOf(callId));
			} else {
				heldCalls.remove(Integer.valueOf(callId));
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
		return stateOf(callId) == 5 ? 0 : -1;
	}

	public static synchronized int transferCalls(int fromCallId, int toCallId) {
		return stateOf(fromCallId) == 5 && stateOf(toCallId) == 5 ? 0 : -1;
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

	/** The remote side's video is only known from a network. */
	public static synchronized int getRemoteVideoMode(int callId) {
		return 0;
	}

	public static String getCallRemoteSDP(int callId) {
		return null;
	}

	public static String getCallLocalSDP(int callId) {
		return null;
	}

	public static int saveVideoSdp(int callId, String path) {
		return -1;
	}

	// ------------------------------------------
	// messages and presence
	// ------------------------------------------

	/** There is no server: a message from a known account is reported accepted (200). */
	public static int sendSMS(int accId, String text, String to, String from, String contentType,
			String confirmationData, String callerId) {
		synchronized (PJSIPWrapper.class) {
			if (!running || !hasAccount(accId)) {
				return -1;
			}
		}
		PJSIPCallback l = listener;
		if (l != null) {
			l.onPairMessage(to, callerId, 200);
		}
		return 0;
	}

	public static synchronized int publishMyPresence(int accId, int status, String note) {
		return hasAccount(accId) ? 0 : -1;
	}

	public static synchronized int subscribeForPresence(String uri, boolean subscribe) {
		return running && !accounts.isEmpty() ? 0 : -1;
	}

	public static synchronized int sendPresenceSubscribeRequestResponse(int accId, String uri, boolean approve) {
		return hasAccount(accId) ? 0 : -1;
	}

	// ------------------------------------------
	// media
	// ------------------------------------------

	public static synchronized void setCodecPriority(String codec, int priority) {
		codecPriorities.put(codec, Integer.valueOf(priority));
	}

	public static void setAEC(int tail, int flags) {
		aecTail = tail;
	}

	public static int sendAudio(short[] frame, int samples) {
		return 0;
	}

	/** Plays silence. */
	public static int receiveAudio(short[] buffer, int samples) {
		Arrays.fill(buffer, 0, Math.min(samples, buffer.length), (short) 0);
		return 0;
	}
}
