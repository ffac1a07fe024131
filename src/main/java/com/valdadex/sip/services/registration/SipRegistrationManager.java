/*
 * Wraps a SIP controller to expose registration and its status codes to RegistrationListener
 * objects. Its single SipRegistrationCallback is attached to the controller only while it has
 * listeners.
 */
package com.valdadex.sip.services.registration;

import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipStatusListener;
import com.jalvatra.util.Log2;

import java.util.concurrent.CopyOnWriteArraySet;

public final class SipRegistrationManager implements RegistrationManager {

    private SipStatusListener statusListener = new SipRegistrationCallback(this);

    CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

    private SipController sipClient;
    private boolean listening = false;

    public SipRegistrationManager(SipController sipClient) {
        Log2.check();
        this.sipClient = sipClient;
    }

    @Override
    public final void addListener(RegistrationListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
            // The first listener attaches the callback; later listeners, or a duplicate, do not
            // attach it again.
            if (sipClient != null && !listening) {
                sipClient.addStatusListener(statusListener);
                listening = true;
            }
        }
    }

    @Override
    public final void removeListener(RegistrationListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
            // Detaches once the last listener is removed; a later addListener attaches it again.
            if (sipClient != null && listening && this.listeners.size() == 0) {
                sipClient.removeStatusListener(statusListener);
                listening = false;
            }
        }
    }

    @Override
    public final void register() {
        // A SipException is printed and not rethrown, so callers get no sign of failure.
        try {
            sipClient.register();
        } catch (SipException e) {
            e.printStackTrace();
        }
    }
}
