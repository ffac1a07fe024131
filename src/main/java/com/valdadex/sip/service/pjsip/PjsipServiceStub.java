/*
 * Maps the SipServiceStub operations onto PjsipManager and the native wrapper classes. Failures
 * surface in two ways. Most methods turn a PjsipException into a bare RemoteException, while
 * makeCall and sendMessage log the failure and return -1 or false. Audio controls go straight to
 * PJSIPAudio, SDP queries to PJSIPWrapper and video capability to DeviceInfo. makeCall fails until
 * register has produced an account id.
 */
package com.valdadex.sip.service.pjsip;

import android.os.RemoteException;

import com.valdadex.sip.service.SipServiceStub;
import com.valdadex.sip.util.DeviceInfo;
import com.jalvatra.pjsipwrapper.PJSIPAudio;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.util.Log2;

/** Implementation of com.valdadex.sip.service.SipServiceStub */
public final class PjsipServiceStub extends SipServiceStub {
	
	@Override
	public final void answerCall(int callId, boolean incomingIsVideo)
			throws RemoteException {
		try {
			PjsipManager.answerCall(callId, incomingIsVideo);
		} catch (PjsipException e) {
			// The status carried in the exception message is dropped; the caller sees only an
			// empty RemoteException.
			throw new RemoteException();
		}
	}
	
	@Override
	public final int makeCall(String uri, int callTypeFlag) {
		int callId;
		try {
			// PjsipManager throws on a missing account or a negative native id, so any value
			// returned here is 0 or more and -1 only marks failure.
			callId = PjsipManager.makeCall(uri, callTypeFlag);
		} catch (PjsipException e) {
			Log2.inspect();
			// illegal return value stands for errors
			callId = -1;
		}
		return callId;
	}

	@Override
	public final void rejectCall(int callId) throws RemoteException {
		try {
			PjsipManager.rejectCall(callId);
		} catch (PjsipException e) {
			throw new RemoteException();
		}
	}
	
	@Override
	public final void hangupCall(int callId) throws RemoteException {
		try {
			PjsipManager.hangupCall(callId);
		} catch (PjsipException e) {
			throw new RemoteException();
		}
	}
	
	@Override
	public final void register(String userName, String password, String serverHost, 
			int serverPort, String outboundProxy, String displayName, boolean secure) throws RemoteException {
		try {
			// Any existing account is removed first. If the new registration fails, the stored id
			// stays negative and getRegistrationState then returns 0.
			PjsipManager.register(userName, password, serverHost, serverPort, outboundProxy, displayName, secure);
		} catch (PjsipException e) {
			throw new RemoteException();
		}
	}
	
	@Override
	public final void unregister() {
		// Does nothing when no account is registered, because negative ids are ignored by the
		// removal step.
		PjsipManager.unregister();
	}
	
	@Override
	public final int getRegistrationState() {
		// Returns 0 without an account. After register it returns -1 until the first registration
		// callback stores a real state.
		return PjsipManager.getRegistrationState();
	}
	
	@Override
	public final void sendDtmf(int callId, String value, int mode)
			throws RemoteException {
		try {
			PjsipManager.sendDtmf(callId, value, mode);
		} catch (PjsipException e) {
			throw new RemoteException();
		}
	}
	
	@Override
	public final boolean sendMessage(String body, String uri, String contentType,
			String confirmationData, String callerId) {
		try {
			// A one-character body is padded before sending: "a" goes out as "a ".
			PjsipManager.sendMessage(body, uri, contentType, confirmationData, callerId);
			return true;
		} catch (PjsipException e) {
			Log2.inspect();
			// illegal return value stands for errors
			return false;
		}
	}
	
	@Override
	public final void holdCall(int callId, boolean value) throws RemoteException {
		try {
			PjsipManager.holdCall(callId, value);
		} catch (PjsipException e) {
			throw new RemoteException();
		}
	}
	
	@Override
	public final void addToConference(int callId) {
		// The native result is not checked, so conference failures are not reported.
		PjsipManager.addToConference(callId);
	}

	@Override
	public final void removeFromConference(int callId) {
		PjsipManager.removeFromConference(callId);
	}

	@Override
	public final void transferCall(int callId, String uri) throws RemoteException {
		try {
			PjsipManager.transferCall(callId, uri);
		} catch (PjsipException e) {
			throw new RemoteException();
		}
	}

	@Override
	public final void transferCalls(int callFromId, int callToId) throws RemoteException {
		try {
			PjsipManager.transferCalls(callFromId, callToId);
		} catch (PjsipException e) {
			throw new RemoteException();
		}
	}
	
	@Override
	public final boolean setVolume(int percent) {
		return PJSIPAudio.setVolume(percent);
	}
	
	@Override
	public final boolean increaseVolume() {
		return PJSIPAudio.incVolume();
	}
	
	@Override
	public final boolean decreaseVolume() {
		return PJSIPAudio.decVolume();
	}
	
	@Override
	public final void setMute(boolean mute) {
		PJSIPAudio.setMute(mute);
	}
	
	@Override
	public final boolean isMuted() {
		return PJSIPAudio.isMuted();
	}
	
	@Override
	public final void setSpeaker(boolean enable) {
		PJSIPAudio.setSpeaker(enable);
	}

	@Override
	public final boolean isSpeakerEnabled() {
		return PJSIPAudio.isSpeakerEnable();
	}

	@Override
	public final void setBluetoothEnabled(boolean enable) {
		PJSIPAudio.setBluetoothEnable(enable);
	}
	
	@Override
	public final void setEchoCancellation(int withSoftAEC) {
		// The value is also remembered, and isEchoCancellationOn treats any value above 0 as on.
		PjsipManager.setEchoCancellation(withSoftAEC);
	}
	
	@Override
	public final boolean isEchoCancellationOn() {
		return PjsipManager.isEchoCancellationOn();
	}
	
	@Override
	public final boolean isVideoEnabled() {
		// Reports device capability, not whether video is active in any call.
		return DeviceInfo.isVideoSupported();
	}
	
	@Override
	public final void setVideo(int callId, boolean enable) throws RemoteException {
		try {
			PjsipManager.setVideo(callId, enable);
		} catch (PjsipException e) {
			throw new RemoteException();
		}
	}
	
	@Override
	public final int getRemoteVideoMode(int callId) {
		return PjsipManager.getRemoteVideoMode(callId);
	}
	
	@Override
	public final int getLocalVideoMode(int callId) {
		return PjsipManager.getLocalVideoMode(callId);
	}
	
	@Override
	public final String getCallRemoteSdp(int callId) {
		String sdp;
		// Negative ids return null without asking the native stack.
		if(callId < 0) {
			sdp = null;
		} else {
			sdp = PJSIPWrapper.getCallRemoteSDP(callId);
		}
		return sdp;
	}
	
	@Override
	public final String getCallLocalSdp(int callId) {
		String sdp;
		if(callId < 0) {
			sdp = null;
		} else {
			sdp = PJSIPWrapper.getCallLocalSDP(callId);
		}
		return sdp;
	}
	
	@Override
	public final boolean isTunnelEnabled() {
		return PjsipManager.isTunnelEnabled();
	}
	
	@Override
	public final boolean isNewTunnel() {
		return PjsipManager.isNewTunnel();
	}
	
	@Override
	public final void setTunnelPort(int port) {
		// register overwrites the tunnel port and IP with the server port and resolved server
		// address when the tunnel is enabled and is not the new tunnel.
		PjsipManager.setTunnelPort(port);
	}
	
	@Override
	public final void setTunnelIp(String ip) {
		PjsipManager.setTunnelIp(ip);
	}
	
	@Override
	public final void setCodecPriority(String codec, int priority) {
		PjsipManager.setCodecPriority(codec, priority);
	}

	@Override
	public final int publishPresence(int activity, String note) {
		// The native status is returned unchecked, and the current account id is passed, which is
		// -1 when none is registered.
		return PjsipManager.publishPresence(activity, note);
	}

	@Override
	public final int subscribePresence(String to, boolean subscribe) {
		return PjsipManager.subscribePresence(to, subscribe);
	}

	@Override
	public final int sendPresenceSubscribeResponse(String to, boolean approve) {
		// Also uses the current account id, so it runs with -1 if no account is registered.
		return PjsipManager.sendPresenceSubscribeResponse(to, approve);
	}
}
