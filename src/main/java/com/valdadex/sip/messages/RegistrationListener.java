package com.valdadex.sip.messages;

import com.jalvatra.sip.RegistrationStateListener;

/**
 * Refreshes presence once SIP registration succeeds; unregistering changes nothing here.
 */
final class RegistrationListener implements RegistrationStateListener {
    
    final MessagesActivity owner;
    
    private RegistrationListener(MessagesActivity activity) {
        this.owner = activity;
    }
    
    RegistrationListener(MessagesActivity activity, byte ignored) {
        this(activity);
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onRegistered() {
        // update our presence now
        owner.updatePresence();
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onUnregistered() {
        // nothing to do
    }
}
