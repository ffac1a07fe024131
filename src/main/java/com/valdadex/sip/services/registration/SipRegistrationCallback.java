/*
 * Adapter registered with the SIP controller that relays each registration status code to every
 * listener of its SipRegistrationManager; incoming SIP messages are ignored.
 */
package com.valdadex.sip.services.registration;

import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipStatusListener;

import java.util.concurrent.CopyOnWriteArraySet;

final class SipRegistrationCallback implements SipStatusListener {

    final SipRegistrationManager manager;

    SipRegistrationCallback(
            SipRegistrationManager registrationManager) {
        this.manager = registrationManager;
    }

    @Override
    public final void onRegistrationStatus(String code) {
        // Iterates a copy-on-write snapshot, so listeners can unregister during the callback.
        for (RegistrationListener listener : (CopyOnWriteArraySet<RegistrationListener>) manager.listeners) {
            listener.onStatus(code);
        }
    }

    @Override
    public final void onMessage(SipMessage message) {
    }
}
