/*
 * Singleton SIP controller that owns the calls, codec, sound, messages, presence and MWI managers
 * and manages the SipService lifecycle. startSipService registers the managers, installs the bind
 * handler used for service broadcasts and starts the service. handleServiceAction runs onInited
 * for the initialized action, and onInited registers the registration-state receiver and caches
 * the tunnel flags. The service binder is held in a static field that other classes in the package
 * read through getServiceBinder. stopSipService releases the managers, stops the service and
 * clears that field. register and unregister pass account data to the binder and start or stop
 * MWI.
 */
package com.valdadex.sip.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.SipService;
import com.valdadex.sip.service.SipServiceApi;
import com.jalvatra.sip.BaseCallSoundManager;
import com.jalvatra.sip.BaseCodecSettings;
import com.jalvatra.sip.BaseMessagesManager;
import com.jalvatra.sip.BaseMwiHandler;
import com.jalvatra.sip.BaseSipManager;
import com.jalvatra.sip.CallManager;
import com.jalvatra.sip.PresenceService;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipException;
import com.jalvatra.util.Log2;

public class SipManager extends BaseSipManager {

	/**
	 * The binder is static and package-visible; it is null before binding and after
	 * stopSipService, and callers check for this or catch the failure.
	 */
	static SipServiceApi serviceBinder;

	private static SipManager instance = null;
	
	protected final Context context;

	private MwiHandler mwiHandler;
	private SipCallsManager callsManager;
	private CodecSettings codecSettings;
	private CallSoundManager callSoundManager;
	private SipMessagesManager messagesManager;
	private PresenceListener eventHandler;
	private PresenceManager presenceManager;
	
	private boolean tunnelEnabled;
	private boolean newTunnel;

	/**
	 * Creation happens under the class lock so concurrent first calls share one instance built
	 * with the application context.
	 */
	public static SipController getInstance() {
		synchronized (SipManager.class) {
			if (instance == null) instance = new SipManager(VippieApplication.getAppContext());
		}

		return instance;
	}
	
	static SipServiceApi getServiceBinder() { return serviceBinder; }	

	// handles an action broadcast by the Sip service
	static void handleServiceAction(SipManager manager, String action) {
		// onInited runs only for the initialized action, while onServiceStateChanged runs for
		// every action, that one included.
		if ("com.valdadex.sip.SERVICE_INITED".equals(action)) {
			manager.onInited();
		}
		manager.onServiceStateChanged();
	}
	
	private SipManager(Context context) {

		super();
		Log2.verify();
		this.context = context;
		
		// The managers are built once here; startSipService and stopSipService only register and
		// release them, so they survive a restart.
		callsManager = new SipCallsManager(this.context);
		codecSettings = new CodecSettings();
		callSoundManager = new CallSoundManager(this.context);
		messagesManager = new SipMessagesManager();
		eventHandler = new PresenceListener();
		mwiHandler = new MwiHandler(this.context);
		presenceManager = new PresenceManager(this.context);
				
		setPresenceService(presenceManager);

	}

	@Override
	public final synchronized void startSipService() {

		Log2.check();
		
		// initialize managers
		callsManager.onRegistered(this);
		codecSettings.onRegistered(this);
		callSoundManager.onRegistered(this);
		messagesManager.onRegistered(this);
		eventHandler.onRegistered(this);
		presenceManager.register();

		// initialize connection to Sip service
		String serviceName = SipService.class.getName();
		// The handler is installed before startService so that broadcasts from the starting
		// service find it.
		SipManager$SipServiceReceiver.handler = handler;
		
		try {
			Log2.check();
			Intent intent = new Intent(serviceName);
			context.startService(intent);
		} catch (Exception e) {
			Log2.inspect();
		}
		
	}

	final synchronized void bindSipService() {
		Log2.verify();
		// check double bind
		if (serviceBinder != null) { throw new IllegalStateException("SipManager already bound"); }
		context.bindService(new Intent(SipService.class.getName()), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public final void stopSipService() {

		Log2.check();
		
		// Registration state is reset before teardown, so observers see the controller as
		// unregistered even if later steps fail.
		setRegState(0);

		// 1. Unbind first
		try {
			context.unbindService(serviceConnection);
		} catch (Exception e) {
			Log2.logDebug("SipManager Error while unbinding from service: " + e);
		}

		// 2. Release all managers
		try {
			// This receiver is registered only in onInited; if the service never initialized, the
			// exception is caught here.
			context.unregisterReceiver(regStateReceiver);
		} catch (Exception e) {
			Log2.inspect();
		}
		
		try {
			callsManager.onUnregistered();
		} catch (Exception e) {
			Log2.inspect();
		}
		
		try {
			codecSettings.onReleased();
		} catch (Exception e) {
			Log2.inspect();
		}
		
		try {
			callSoundManager.onReleased();
		} catch (Exception e) {
			Log2.inspect();
		}
		

		try { 
			messagesManager.onUnregistered(); 
		} catch (Exception e) {
			Log2.inspect();
		}
		
		try { 
			eventHandler.onUnregistered(); 
		} catch (Exception e) {
			Log2.inspect();
		}
		
		try {
			presenceManager.unregister();
		} catch (Exception e) {
			Log2.inspect();
		}
		
		// 3. Kill service

		Log2.check();
		
		String serviceName = SipService.class.getName();
		
		try {
			context.stopService(new Intent(serviceName));
		} catch (Exception e) {
			Log2.inspect();
		}

		// Clearing the binder makes later getServiceBinder calls return null and allows
		// bindSipService again.
		serviceBinder = null;

		shutdown();
		super.stopSipService();
	}

	@Override
	public final void register(SipAccount profile) throws SipException {
		
			// Checking and setting the registering flag under the lock means a second concurrent
			// call throws instead of also registering; the remote calls run outside the lock.
			synchronized (this) {
			
				if (isRegistering()) {
					Log2.logDebug("SipManager - register call ignored, already registering");
					throw new SipException("SipManager already registering");
				} else if (isRegistered()) {
					Log2.logDebug("SipManager - register call ignored, already registered");
					throw new SipException("SipManager already registered");
				}

				setRegistering(true);
		
			}
		
			try {
				super.register(profile);

				// A null binder or a remote failure lands in the catch below, which resets the
				// state and rethrows as SipException.
				serviceBinder.register(profile.userName, profile.password, profile.server, profile.port, profile.outboundProxy, profile.displayName, profile.allowContactRewrite);

				// register with MWI
				mwiHandler.onStart(this);
			} catch (Exception e) {
				setRegState(0);
				throw new SipException(e);
			}
			
		}
	
	@Override
	public final synchronized void unregister() throws SipException {
			
		Log2.check();
		
		try {
	
			if(presenceManager != null) {
				// run is called directly, so the presence update finishes on this thread before
				// the binder unregisters the account.
				new PresencePublishTask(3, "").run(); // before the account goes
			}
			
			serviceBinder.unregister();
	
			super.unregister();
	
			// unregister from MWI
			Log2.check();
			mwiHandler.onStop();
			
	
		} catch (Exception e) {
			// Registration state ends at 0 on both the failure path and the normal path below.
			setRegState(0);
			throw new SipException(e);
		}
	
		setRegState(0);
	}

	@Override
	public final boolean isTunnelEnabled() { return tunnelEnabled; }

	@Override
	public final boolean isNewTunnel() { return newTunnel; }

	@Override
	public final CallManager getCallsManager() { return callsManager; }

	@Override
	public final BaseCodecSettings getCodecSettings() { return codecSettings; }

	@Override
	public final BaseCallSoundManager getCallSoundManager() { return callSoundManager; }

	@Override
	public final BaseMessagesManager getMessagesManager() { return messagesManager; }
	
	@Override
	public final PresenceService getPresenceManager() { return presenceManager; }

	@Override
	public final BaseMwiHandler getMwiHandler() { return mwiHandler; }
	
	@Override
	protected final void onInited() {
		
		try {
			context.registerReceiver(regStateReceiver, new IntentFilter("com.valdadex.sip.REGSTATE_CHANGED"));
		} catch (Exception e1) {
			Log2.logDebug("SipManager regStateReceiver registration error: " + e1);
		}

		try {
			// If the binder call fails, the tunnel flags keep their previous values, which are
			// false on first start.
			tunnelEnabled = serviceBinder.isTunnelEnabled();
			newTunnel = serviceBinder.isNewTunnel();
		} catch (Exception e) {
			Log2.inspect();
		}

		super.onInited();
	}
	
	@Override
	public final PresenceService getPresenceService() {
	
		return presenceManager;
	}
	
	/**
	 * The handler, receiver and connection take this, so they are built once per instance and
	 * their identity stays stable for unregister and unbind.
	 */
	private Handler handler = new SipBindHandler(this);
	private BroadcastReceiver regStateReceiver = new RegStateReceiver(this);
	private ServiceConnection serviceConnection = new SipServiceConnection(this);

}
