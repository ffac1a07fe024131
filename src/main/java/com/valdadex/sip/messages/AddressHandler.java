/*
 * Callbacks AddressRouter.route calls, one for each address kind it tells apart.
 */
package com.valdadex.sip.messages;

public interface AddressHandler {
    
    void onXmppAddress(String address);
    
    void onSipAddress(String address);
    
    void onUnresolved(String address);
}
