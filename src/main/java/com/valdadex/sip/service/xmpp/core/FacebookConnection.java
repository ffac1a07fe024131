/*
 * Login data for accounts on the facebook.com domain that keeps the given fields but returns a
 * fixed chat host.
 */
package com.valdadex.sip.service.xmpp.core;

final class FacebookConnection extends XmppLoginData
{
    public FacebookConnection(final String userName, final String domain, final int port, final String password)
    {
        super(userName, domain, port, password);
    }
    
    @Override
    public final String getHost()
    {
        return "chat.facebook.com";
    }
}
