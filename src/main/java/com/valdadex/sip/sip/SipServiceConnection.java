/*
 * Connects SipManager to the bound SIP service. On connection it stores the binder interface in
 * SipManager's static serviceBinder before calling onInited and then onServiceReady. On
 * disconnection it stops the SIP service.
 */
package com.valdadex.sip.sip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valdadex.sip.service.SipServiceStub;
import com.jalvatra.util.Log2;

final class SipServiceConnection implements ServiceConnection {

	 final SipManager manager;
	 SipServiceConnection(SipManager manager) {
	       this.manager = manager;
	}

	  @Override
	  public final void onServiceDisconnected(ComponentName className) {
	        Log2.logDebug("ISipService: Disconnected");
	        manager.stopSipService();
	 }

	  @Override
	  public final void onServiceConnected(ComponentName name, IBinder service) {
	        Log2.verify();
	        SipManager.serviceBinder = SipServiceStub.asInterface(service);
	        manager.onInited();
	        manager.onServiceReady();
	 }

}
