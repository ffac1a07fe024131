/*
 * Runs the SIP stack as a started and bound Android service. onCreate loads settings, may set
 * tunnel addresses, and initialises PjsipManager once per process, tracked by a static flag. It
 * then broadcasts an inited, already-inited or failed action through the handler. onDestroy shuts
 * the stack down and clears the flag. Binding returns this instance's single PjsipServiceStub, and
 * a start command may broadcast the already-inited action again.
 */
package com.valdadex.sip.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.pjsip.PjsipException;
import com.valdadex.sip.service.pjsip.PjsipManager;
import com.valdadex.sip.service.pjsip.PjsipServiceStub;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.config.SerialChecker;
import com.jalvatra.util.Log2;

public class SipService extends Service {

    /**
     * Set by onCreate after a successful first initialisation and cleared by the next
     * onStartCommand. The start that immediately follows initialisation therefore sends no extra
     * already-inited broadcast.
     */
    private static boolean justInitialized;
    /**
     * Static, so it outlives a service instance within the process. onCreate sets it only after
     * PjsipManager.init returns, and onDestroy clears it only after shutdown succeeds.
     */
    private static boolean initialized = false;

    private final PjsipServiceStub binder = new PjsipServiceStub();
    /**
     * postAction queues each broadcast on this handler, so it runs after the current lifecycle
     * callback has returned.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        Log2.ping();

        super.onCreate();

        Log2.ping();

        PjsipManager.setContext(this);

        try {
            if (!initialized) {
            	SerialChecker settings = VippieApplication.getSettings();
                
                // Settings, accounts and codecs are loaded before the tunnel flag is read and
                // before init runs.
                settings.loadSettings();
                settings.loadAccounts();
                settings.loadCodecs();

                // Read before resetSettings and then passed to init.
                final boolean isEnableTunnel = settings.isTunnelRequired();

				if(PjsipManager.isTunnelEnabled()) {
					Log2.check();
				}
                
                // Tunnel addresses are set only when the tunnel is enabled and isNewTunnel holds.
                // Each host goes through resolveHost and is paired with a fixed port: primary
                // 1366, secondary 9090, fallback 5060.
                if (PjsipManager.isTunnelEnabled() && PjsipManager.isNewTunnel()) {
                	SerialChecker s = VippieApplication.getSettings();

                	String host = PjsipManager.resolveHost(s.getPrimaryHost());
                	int port = 1366;
                    PJSIPWrapper.setTunnelAddresses(
                    		host, 
                    		port,
                    		PjsipManager.resolveHost(s.getSecondaryHost()),
                    		9090,
                    		PjsipManager.resolveHost(s.getFallbackHost()),
                    		5060);
                }

                VippieApplication.resetSettings();
                PjsipManager.init(null, isEnableTunnel);
                
                // Both flags are set only when init returns without an exception. A PjsipException
                // leaves initialized false, so the next onCreate tries again.
                initialized = true;
                justInitialized = true;
                
                Log2.verify();
                postAction("com.valdadex.sip.SERVICE_INITED");
            }
            else {
                Log2.logDebug("SipService: Already inited");
                postAction("com.valdadex.sip.SERVICE_ALREADY_INITED");
            }
        }
        catch (PjsipException e) {
            Log2.inspect();
            // The client stops the service on this, so its next start initialises the stack again.
            postAction("com.valdadex.sip.SERVICE_INIT_FAILED");
        }

        Log2.ping();
    }

    @Override
    public void onDestroy() {
        Log2.ping();

        super.onDestroy();

        Log2.ping();

        try {
            PjsipManager.shutdown();
            // If shutdown throws, the flag stays true, and a later onCreate in the same process
            // takes the already-inited branch.
            initialized = false;
        }
        catch (PjsipException e) {
            Log2.inspect();
        }

        Log2.ping();
    }

    @Override
    public IBinder onBind(Intent intent) {
        String message = "SipService: onBind: " + intent;
        
        Log2.ping();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        String message = "SipService: onUnbind: " + intent;
        
        Log2.ping();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = "SipService: onStartCommand: " + intent;
        
        Log2.ping();
        
        // Example: on the first start, onCreate sets justInitialized, and this check skips the
        // broadcast and clears the flag. A later startService on the running service finds it
        // false with initialized true and broadcasts already-inited.
        if (justInitialized == false && initialized) {
            Log2.logDebug("SipService: Already inited");
            postAction("com.valdadex.sip.SERVICE_ALREADY_INITED");
        }

        justInitialized = false;
        // START_STICKY asks the system to recreate the service after killing it.
        return Service.START_STICKY;        
    }
    
    private void postAction(String action) {
        handler.post(new ActionBroadcastTask(this, action));
    }
}
