/*
 * The contract the rest of the app works against: listeners and the StatusMonitor for state,
 * register and unregister for the account, and a getter for each sub-manager. MessageDispatcher
 * reaches the messages manager only through getMessagesManager.
 */
package com.jalvatra.sip;

/**
 * The SIP manager: opens and closes the SIP stack, registers an account and gives the calls,
 * sound, codec, messages, presence and MWI managers.
 */
public interface SipController {

	public void open() throws SipException;

	public void close();

	public void startSipService();

	public void stopSipService();

	public void addListener(SipManagerListener listener);

	public void removeListener(SipManagerListener listener);

	public void addListener(SipConnectionListener listener);

	public void removeListener(SipConnectionListener listener);

	/**
	 * Status listeners get registration status codes as text, plus messages; StatusMonitor carries
	 * the state and account events.
	 */
	public void addStatusListener(SipStatusListener listener);

	public void removeStatusListener(SipStatusListener listener);

	public StatusMonitor getStatusMonitor();

	public void register(SipAccount account) throws SipException;

	/** Registers the last account again. */
	public void register() throws SipException;

	/**
	 * SipAccount.disconnect calls this and only logs a SipException it throws, so that failure is
	 * not passed up.
	 */
	public void unregister() throws SipException;

	public SipAccount getAccount();

	public boolean isRegistered();

	public boolean isRegistering();

	public int getRegistrationStatusCode();

	public boolean isCallActive();

	public boolean isTunnelEnabled();

	public boolean isNewTunnel();

	public boolean isTransportLocked();

	public CallManager getCallsManager();

	public BaseCodecSettings getCodecSettings();

	public BaseCallSoundManager getCallSoundManager();

	public BaseMessagesManager getMessagesManager();

	public PresenceService getPresenceManager();

	public BaseMwiHandler getMwiHandler();

	public PresenceService getPresenceService();
}
