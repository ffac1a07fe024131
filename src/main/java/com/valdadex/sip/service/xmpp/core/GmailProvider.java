/*
 * Provider registered under the gmail.com domain key, so the registry builds GmailConnection login
 * data for that domain.
 */
package com.valdadex.sip.service.xmpp.core;

public final class GmailProvider extends XmppProvider
{
    @Override
    public final XmppLoginData createConnection(final String userName, final String domain, final int port, final String password)
    {
        return new GmailConnection(userName, domain, port, password);
    }
    
    @Override
    public final String getDomain()
    {
        return "gmail.com";
    }
}
