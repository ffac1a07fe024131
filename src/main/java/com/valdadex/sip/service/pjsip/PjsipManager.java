package com.valdadex.sip.service.pjsip;

import android.content.Context;
import android.os.Build;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.util.DeviceInfo;
import com.jalvatra.pjsipwrapper.PJSIPAudio;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.util.Log2;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** PJSIP engine interface which hides C implementation behind.
 * This class uses JNI interface:
 * com.jalvatra.pjsipwrapper.PJSIPWrapper
 * Accounts, calls, messages and presence requests
 * flow through this class. */
public final class PjsipManager {

	/** Application context */
	protected static Context appContext;
	
	/** Initial app context*/
	public static void setContext(Context context) {
		// Must be set before init, which reads the app name from it; the listener also sends
		// broadcasts only while this is non-null.
		appContext = context;
	}
	
	/** Registration state */
	static int registrationState;
	
	/** Id of account which the application currently uses */	
	private static int accountId = -1;
	
	/** SIP server endpoint */
	private static String serverHost;
	/**
	 * Holds the port actually registered, so it is 0 when transport mode 1 was applied at
	 * registration.
	 */
	private static int serverPort;
	
	/** Local account */
	private static String displayName;
	private static String userName;
	private static String outboundProxy;
	
	/** Transport mode. */
	private static int transportMode;
	
	/** Echo canceller tail as last set, 0 when off. */
	private static int echoCancellation;

	/** Initialize PJSIP engine and associate native callback. */
	public static void init(String proxy, boolean secure) throws PjsipException {
		
		// check config with engine
		PJSIPWrapper.isTunnelEnabled();
		
		// apply expected transports
		int transport = 0;
		
		// applyTransport reads this value, and with 0 it returns URIs unchanged.
		transportMode = transport;
		
		// outbound proxy and stun server are not configured
		String proxyHost = null;
		String stunServer = null;
		
		if(isEmpty(proxyHost)) {
			proxy = null;
		} else {
			// inject transport to proxy
			if(!proxyHost.startsWith("sip:")) {
				proxy = applyTransport("sip:"+proxyHost);
			}
		}
		
		// check stun server
		isEmpty(stunServer);

		String message = "PJSIPManager.init: transport="+transport+" outboundproxy="+proxy+" stunServer="+stunServer+
				"srvRecordsDomain="+null;
		Log2.check();
		
		// associate callback
		PJSIPWrapper.setListener(new PjsipEventListener());
		
		// update user agent
		String ua = appContext.getString(R.string.app_name) + "/" + DeviceInfo.getAppVersionName()+
				" (Android " + Build.VERSION.RELEASE+")";
		// For app name "Name", version "2.1" and release "11", the user agent reads "Name/2.1
		// (Android 11)".
		String uaMessage = "PJSIPManager.init: userAgent="+ua;
		Log2.check();
		PJSIPWrapper.setUserAgent(ua);
		
		// The listener was attached above, so callbacks raised during init and main reach it. A
		// nonzero status here aborts before main runs.
		int status = PJSIPWrapper.init(transport, proxy, null, null, secure);
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.init: "+status);
		}
		
		// main runs only after a successful init. A nonzero result leaves the listener attached.
		status = PJSIPWrapper.main();
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.main(): "+status);
		}
	}
	
	/** Dispose PJSIP engine and disassociate native callback. */
	public static void shutdown() throws PjsipException {
		
		// remove all surviving accounts
		int[] accounts = PJSIPWrapper.getAccounts();
		// Removing the current account also resets accountId to -1, so later calls see no
		// registration.
		for(int id : accounts) {
			removeAccount(id);
		}
		
		// Release runs only after every account is removed. The listener is detached afterwards,
		// so callbacks raised during release are still broadcast, and it is detached even when
		// release fails.
		int status = PJSIPWrapper.release();
		
		// disassociate callback
		PJSIPWrapper.setListener(null);
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.release(): "+status);
		}
	}
	
	/** Register the given account. */
	public static void register(String userName, String password,
			String serverHost, int serverPort, String outboundProxy, String displayName,	boolean secure) throws PjsipException {
		
		// existing account must be removed
		removeAccount(accountId);
		
		// The previous account was already removed, so at most one account exists. The mode is
		// read before resetSettings so the mode in effect now decides the port.
		int appliedTransportMode = VippieApplication.getSettings().getTransportMode();
		
		VippieApplication.resetSettings();
		
		// transport mode 1 uses no explicit port
		int port = appliedTransportMode == 1 ? 0 : serverPort;
		
		// user input data
		PjsipManager.serverHost = serverHost;
		PjsipManager.userName = userName;
		PjsipManager.displayName = displayName;
		PjsipManager.outboundProxy = outboundProxy;
		PjsipManager.serverPort = port;
		
		// Empty values become null, so buildLocalUri omits the quoted name and the account call
		// passes no proxy.
		if(PjsipManager.isEmpty(PjsipManager.displayName)) {
			PjsipManager.displayName = null;
		}

		if(PjsipManager.isEmpty(PjsipManager.outboundProxy)) {
			PjsipManager.outboundProxy = null;
		}
		
		String uri = PjsipManager.buildLocalUri();
		String reguri = applyTransport(String.format("sip:%s:%d", PjsipManager.serverHost, PjsipManager.serverPort));
		
		// there is no way to change UDP tunnel port dynamically 
		if(PJSIPWrapper.isTunnelEnabled() && !PJSIPWrapper.isNewTunnel()) {
			// The tunnel takes the same port. resolveHost blocks and throws for an unknown host,
			// which leaves no account because the old one is already removed.
			PJSIPWrapper.setTunnelPort(PjsipManager.serverPort);
			String ip = resolveHost(PjsipManager.serverHost);
			PJSIPWrapper.setTunnelIP(ip);
			String tunnelMessage = "PJSIPManager: initTunnel ip="+ip+":"+PjsipManager.serverPort;
			Log2.check();
		}
			
		// -1 marks a registration in progress, and getRegistrationState returns it until onStatus
		// stores the engine's state.
		registrationState = -1;
		String.format("SIP register: uri=%s reguri=%s", uri, reguri);
		Log2.check();
		
		// userName authenticates; an outbound proxy, when set, goes in the proxy slot.
		accountId = PJSIPWrapper.registerAccount(
				uri,
				reguri,
				"*",
				PjsipManager.userName, password, PjsipManager.outboundProxy != null ? PjsipManager.outboundProxy : "", true, secure);
		
		String registerMessage = "PJSIPManager: register: id="+accountId;
		Log2.check();
			
		// just ensure accounts
		if(accountId < 0) {
			// A negative id stays in accountId, so makeCall and removeAccount treat the account as
			// absent.
			throw new PjsipException("PJSIPWrapper.register(): accountId="+accountId);
		}
	}
	
	public static void unregister() {
		removeAccount(accountId);
	}
	
	/** Start a new call enforcing transport. */
	public static int makeCall(String uri, int callTypeFlag) throws PjsipException {
		// A successful register is required first; after unregister or a failed register,
		// accountId is negative.
		if(accountId < 0) {
			throw new PjsipException("PJSIPWrapper.makeCall: Account not registered");
		}
		
		String.format("PJSIPManager make call - number: %s", uri);
		Log2.check();
		
		// The transport suffix is added here, so callers pass a bare URI. An already suffixed URI
		// would get the suffix twice.
		uri = applyTransport(uri);
		
		String.format("PJSIPManager make call - uri: %s", uri);
		Log2.check();
		
		int callId = PJSIPWrapper.makeCall(accountId, uri, callTypeFlag);
		
		// Only negative ids count as failure, so 0 is accepted as a call id.
		if(callId < 0) {
			throw new PjsipException("PJSIPWrapper.makeCall: callId="+callId);
		}
		
		return callId;
	}
	
	/** Terminate the specified call. */
	public static void hangupCall(int callId) throws PjsipException {
		int status = PJSIPWrapper.hangupCall(callId);
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.makeCall: status="+status);
		}
	}
	
	/** Answer the specified call. */
	public static void answerCall(int callId, boolean incomingIsVideo) throws PjsipException {
		// 200 is the SIP OK status, which accepts the call.
		answerCallWithStatus(callId, 200, incomingIsVideo);
	}
	
	/** Reject the specified call. */
	public static void rejectCall(int callId) throws PjsipException {
		// 486 is the SIP Busy Here status. Video is never accepted on rejection.
		answerCallWithStatus(callId, 486, false);
	}
	
	/** Answer the specified call with given SIP status. */
	private static void answerCallWithStatus(int callId, int sipStatus, boolean incomingIsVideo) throws PjsipException {
		int status = PJSIPWrapper.answerCall(callId, sipStatus, incomingIsVideo);
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.answerCall: status="+status);
		}
	}
	
	/** Send DTMF to specified call. */
	public static void sendDtmf(int callId, String dtmf, int mode) throws PjsipException {
		int status = PJSIPWrapper.dialDTMF(callId, dtmf, mode);
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.dialDTMF: status="+status);
		}
	}
	
	/** Peform call hold and unhold. */
	public static void holdCall(int callId, boolean value) throws PjsipException {
		int status = PJSIPWrapper.setCallHold(callId, value);
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.setCallHold: status="+status);
		}
	}
	
	/** Merge the specified call into existing conference. */
	public static void addToConference(int callId) {
		PJSIPWrapper.addToConference(callId);
	}
	
	/** Separate the specified call from existing conference. */
	public static void removeFromConference(int callId) {
		PJSIPWrapper.removeFromConference(callId);
	}
	
	/** Transfer the specified call to foreign number. */
	public static void transferCall(int callId, String uri) throws PjsipException {
		
		int status = PJSIPWrapper.transferCall(callId, applyTransport(uri));
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.transferCall: status="+status);
		}
	}
	
	/** Transfer the specified call to foreign call. */
	public static void transferCalls(int callFromId, int callToId) throws PjsipException {
		
		int status = PJSIPWrapper.transferCalls(callFromId, callToId);
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.transferCalls: status="+status);
		}
	}
	
	/** Send a message enforcing transport. */
	public static void sendMessage(String body, String uri, String contentType, String confirmationData,
			String callerId) throws PjsipException {
		String from = buildLocalUri();
		String text = body;
		// A null body throws NullPointerException here. One-character bodies are padded, so "a" is
		// sent as "a ". The logged length still counts the original body.
		if(body.length() == 1) {
			// single character messages are padded with a space
			text += " ";
		}

		String target = applyTransport(uri);
		
		String.format("PJSIPManager - send message - uri: %s from: %s number: %s message: %d char(s) confirmationId: %s", target, from, uri, body != null ? body.length() : -1, callerId);
		Log2.check();

		int status = PJSIPWrapper.sendSMS(accountId, text, target, from, contentType, confirmationData, callerId);
		
		String.format("PJSIPWrapper sendSMS - status: %d uri: %s", status, target);
		Log2.check();
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.sendMessage: status="+status);
		}
	}
	
	/** Set priority to specified codec. */
	public static void setCodecPriority(String codec, int priority) {
		PJSIPWrapper.setCodecPriority(codec, priority);
	}
	
	/** Perform echo cancellation software, hardware or none. */
	public static void setEchoCancellation(int withSoftAEC) {
		echoCancellation = withSoftAEC;
		PJSIPAudio.setAEC(withSoftAEC);
	}
	
	/** Check whether echo cancellation is on. */
	public static boolean isEchoCancellationOn() {
		return echoCancellation > 0;
	}
	
	/** Access information about tunnel state. */
	public static boolean isTunnelEnabled() {
		return PJSIPWrapper.isTunnelEnabled();
	}
	
	/** Check whether the new tunnel is used. */
	public static boolean isNewTunnel() {
		return PJSIPWrapper.isNewTunnel();
	}
	
	/** Set the udp tunnel port. */
	public static void setTunnelPort(int port) {
		PJSIPWrapper.setTunnelPort(port);
	}
	
	/** Set the udp tunnel address. */
	public static void setTunnelIp(String ip) {
		PJSIPWrapper.setTunnelIP(ip);
	}
	
	/** Switch the local video of the call on or off. */
	public static void setVideo(int callId, boolean enable) throws PjsipException {
		int status = PJSIPWrapper.setVideo(callId, enable);
		
		if(status != 0) {
			throw new PjsipException("PJSIPWrapper.setVideo: status="+status);
		}
	}
	
	/** Return the remote video mode of the call.*/
	public static int getRemoteVideoMode(int callId) {
		return PJSIPWrapper.getRemoteVideoMode(callId);
	}
	
	/** Return the local video mode of the call.*/
	public static int getLocalVideoMode(int callId) {
		return PJSIPWrapper.getLocalVideoMode(callId);
	}

	/** Publish PIDF */
	public static int publishPresence(int status, String statusText) {
		return PJSIPWrapper.publishMyPresence(accountId, status, statusText);
	}

	/** Subscribe for user's presence */
	public static int subscribePresence(String to, boolean subscribe) {
		return PJSIPWrapper.subscribeForPresence(to, subscribe);
	}

	/** Handle another client's request for presence status */
	public static int sendPresenceSubscribeResponse(String to, boolean approve) {
		return PJSIPWrapper.sendPresenceSubscribeRequestResponse(accountId, to, approve);
	}

	/** Disable and remove the account. */
	private static void removeAccount(int id) {
		// Negative ids, including the -1 no-account marker, are ignored.
		if(id >= 0) {
			
			// accountId is cleared before the native removal, so the account counts as gone even
			// if removal fails. The status is only logged.
			if(accountId == id) {
				// the current account is gone
				accountId = -1;
			}
			
			int status = PJSIPWrapper.removeAccount(id);
			String message = "PJSIPManager: removeAccount: id="+id+" status="+status;
			Log2.check();
		}
	}
	
	/** Create complex URI with display name. */
	private static String buildLocalUri() {
		String uri;
		// create uri from which calls will be made
		if(null != displayName) {
			// Display name "Desk" and user "100" give sip:100@SIPLinkUser3_1 preceded by "Desk" in
			// double quotes.
			uri = String.format("\"%s\" sip:%s@%s", displayName, userName, "SIPLinkUser3_1");
		} else {
			uri = String.format("sip:%s@%s", userName, "SIPLinkUser3_1");
		}
		return uri;
	}
	
	/** Check string value is null or "". */
	private static boolean isEmpty(String string) {
		// A string of only spaces counts as non-empty.
		return null == string || string.equals("");
	}
	
	/** Return a SIP status code. */
	public static int getRegistrationState() {
		// This returns 0 with no account and -1 after register until the first onStatus. Otherwise
		// it returns the last state from onStatus.
		if(accountId < 0) {
			// the account is removed
			return 0;
		} else {
			return registrationState;
		}
	}
	
	/** Resolve given domain address. */
	public static String resolveHost(String host) throws PjsipException {
		String ip;
		try {
			// This is a blocking name lookup. Only UnknownHostException is mapped, to a message
			// that omits the host.
			InetAddress address = InetAddress.getByName(host);
			ip = address.getHostAddress();
		} catch (UnknownHostException e) {
			throw new PjsipException("Cannot resolve domain address.");
		}
		return ip;
	}
	
	/**
	 * Only mode 1 changes the URI, so "sip:h:5060" becomes "sip:h:5060;lr;transport=tcp". The
	 * suffix is appended even to a URI that already has parameters.
	 */
	private static String applyTransport(String uri) {
		switch(transportMode) {
		case 1:
			// TCP transport
			uri = uri + ";lr;transport=tcp";
			break;
		default:
			break;
		}
		return uri;
	}
}
