/*
 * Provider registered under the facebook.com domain key, so the registry builds FacebookConnection
 * login data for that domain.
 */
package com.valdadex.sip.service.xmpp.core;

public final class FacebookProvider extends XmppProvider
{
    @Override
    public final XmppLoginData createConnection(final String userName, final String domain, final int port, final String password)
    {
        return new FacebookConnection(userName, domain, port, password);
    }
    
    @Override
    public final String getDomain()
    {
        return "facebook.com";
    }
}
