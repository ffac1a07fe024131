package com.valdadex.sip.messages;

import com.jalvatra.sip.PresenceListener;

/**
 * Refreshes the partner's presence when the SIP presence manager reports a change; permission
 * changes concern watchers and change nothing here.
 */
final class SipPresenceListener implements PresenceListener {
    
    final MessagesActivity owner;
    
    private SipPresenceListener(MessagesActivity activity) {
        this.owner = activity;
    }
    
    SipPresenceListener(MessagesActivity activity, byte ignored) {
        this(activity);
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onPresenceChanged() {
        // update our presence now
        owner.updatePresence();
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onPermissionChanged() {
        // nothing to do
    }
}
