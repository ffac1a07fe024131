/*
 * Declares what clients ask of the SIP service: account registration, call control by call id,
 * in-call audio and video settings, tunnel and codec setup, messaging and presence.
 */
package com.valdadex.sip.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface to the SIP service. Every call can throw RemoteException when the remote side
 * fails, so each caller must handle it. Calls are addressed by the engine's call ids, which
 * makeCall returns and the service's broadcasts carry.
 */
public interface SipServiceApi extends IInterface {

	/**
	 * All account settings go in one call; getRegistrationState reports the outcome as an int
	 * code.
	 */
	abstract void register(String userName, String password, String serverHost, int serverPort,
								String outboundProxy, String displayName, boolean secure) throws RemoteException;
	abstract void unregister() throws RemoteException;
	abstract int getRegistrationState() throws RemoteException;

	/**
	 * The int returned by makeCall is the callId that the methods below take.
	 */
	abstract int makeCall(String uri, int callTypeFlag) throws RemoteException;
	/**
	 * The flag tells the service whether the incoming call is video.
	 */
	abstract void answerCall(int callId, boolean incomingIsVideo) throws RemoteException;
	abstract void rejectCall(int callId) throws RemoteException;
	abstract void hangupCall(int callId) throws RemoteException;
	abstract void holdCall(int callId, boolean value) throws RemoteException;
	abstract void sendDtmf(int callId, String value, int mode) throws RemoteException;
	abstract void transferCall(int callId, String uri) throws RemoteException;
	/**
	 * transferCall sends a call to a uri, while transferCalls takes two existing call ids instead.
	 */
	abstract void transferCalls(int callFromId, int callToId) throws RemoteException;
	abstract void addToConference(int callId) throws RemoteException;
	abstract void removeFromConference(int callId) throws RemoteException;
	abstract void setVideo(int callId, boolean enable) throws RemoteException;
	/**
	 * Video modes come back as int codes for each side of the call, and each side's SDP is
	 * returned as a string.
	 */
	abstract int getRemoteVideoMode(int callId) throws RemoteException;
	abstract int getLocalVideoMode(int callId) throws RemoteException;
	abstract String getCallRemoteSdp(int callId) throws RemoteException;
	abstract String getCallLocalSdp(int callId) throws RemoteException;

	/**
	 * Reports success through the returned boolean, separately from RemoteException, so callers
	 * need to check both.
	 */
	abstract boolean sendMessage(String body, String uri, String contentType, String confirmationData, String callerId) throws RemoteException;

	/**
	 * The volume methods return a boolean, unlike the mute and speaker setters, whose state is
	 * read back through isMuted and isSpeakerEnabled.
	 */
	abstract boolean setVolume(int percent) throws RemoteException;
	abstract boolean increaseVolume() throws RemoteException;
	abstract boolean decreaseVolume() throws RemoteException;
	abstract void setMute(boolean mute) throws RemoteException;
	abstract boolean isMuted() throws RemoteException;
	abstract void setSpeaker(boolean enable) throws RemoteException;
	abstract boolean isSpeakerEnabled() throws RemoteException;
	abstract void setBluetoothEnabled(boolean enable) throws RemoteException;
	/**
	 * Echo cancellation is set with an int but read back as a boolean.
	 */
	abstract void setEchoCancellation(int withSoftAEC) throws RemoteException;
	abstract boolean isEchoCancellationOn() throws RemoteException;
	abstract boolean isVideoEnabled() throws RemoteException;

	abstract boolean isTunnelEnabled() throws RemoteException;
	abstract boolean isNewTunnel() throws RemoteException;
	abstract void setTunnelPort(int port) throws RemoteException;
	abstract void setTunnelIp(String ip) throws RemoteException;

	abstract void setCodecPriority(String codec, int priority) throws RemoteException;

	/**
	 * The presence calls return an int; the subscribe and response calls each take a boolean to
	 * subscribe or unsubscribe and to approve or deny.
	 */
	abstract int publishPresence(int activity, String note) throws RemoteException;
	abstract int subscribePresence(String to, boolean subscribe) throws RemoteException;
	abstract int sendPresenceSubscribeResponse(String to, boolean approve) throws RemoteException;
}
