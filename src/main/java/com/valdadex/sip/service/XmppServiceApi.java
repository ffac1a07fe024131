package com.valdadex.sip.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface to the XMPP service. Every call can throw RemoteException when the remote side
 * fails, so each caller must handle it. Accounts are addressed by the int ids from addAccount and
 * findAccountId, and those ids are what every other account method expects.
 */
public interface XmppServiceApi extends IInterface {

	abstract boolean isRegistered() throws RemoteException;
	abstract boolean isReady() throws RemoteException;

	abstract int addAccount(String name, boolean defaultAccount) throws RemoteException;
	abstract int findAccountId(String name, int type) throws RemoteException;
	abstract int getAccountCount() throws RemoteException;
	abstract void setAccountState(int accountId, int newState) throws RemoteException;
	abstract void setAccountStatus(int accountId, String newStatus) throws RemoteException;
	abstract void setAccountStatusCode(int accountId, String newStatus, int code) throws RemoteException;
	abstract void setAccountEnabled(int accountId, boolean active) throws RemoteException;
	abstract void setAccountDefault(int accountId, boolean def) throws RemoteException;
	abstract boolean isAccountActive(int accountId) throws RemoteException;
	abstract int getAccountState(int accountId) throws RemoteException;
	abstract int getAccountType(int accountId) throws RemoteException;
	abstract String getAccountName(int accountId) throws RemoteException;
	abstract String getDisplayName(int accountId) throws RemoteException;
	abstract void clearAccount(int accountId) throws RemoteException;
	abstract void resumeAccount(int accountId) throws RemoteException;
	abstract void removeAccount(int accountId) throws RemoteException;

	abstract void setOnline(boolean online) throws RemoteException;
	abstract boolean isLoggedIn() throws RemoteException;
	
	abstract int getContactId(String name, boolean add) throws RemoteException;
	abstract int getStatusOf(int type, String address) throws RemoteException;
	abstract void setContactStatus(String status, int statusCode) throws RemoteException;
	abstract void removeContact(String address) throws RemoteException;
	abstract void addContact(String address, String group, String name, int state,
								String xStatus, String xStatusTextRaw, boolean negocated)  throws RemoteException;

	/**
	 * Reports success through the returned boolean, separately from RemoteException, so callers
	 * need to check both.
	 */
	abstract boolean sendMessage(String text, String address, String templateId, String type, String args) throws RemoteException;
	abstract boolean isMuted() throws RemoteException;
	abstract boolean hasPendingMessages() throws RemoteException;
	abstract void setMessagesEnabled(boolean enable) throws RemoteException;
	abstract void deleteMessages(int accountId) throws RemoteException;
	
	abstract void connectAccount(int accountId) throws RemoteException;
	abstract void connect() throws RemoteException;
	abstract boolean isConnected() throws RemoteException;
	
	abstract void setVisible(boolean visible) throws RemoteException;
	
	abstract void cancelTransfer(int id) throws RemoteException;
}
