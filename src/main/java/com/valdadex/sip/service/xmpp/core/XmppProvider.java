/*
 * Fallback provider for domains with no registered entry: it has no domain key and builds plain
 * XmppLoginData from the given fields.
 */
package com.valdadex.sip.service.xmpp.core;

public class XmppProvider
{
    public String getDomain()
    {
        return null;
    }

    public XmppLoginData createConnection(final String userName, final String domain, final int port, final String password)
    {
        return new XmppLoginData(userName, domain, port, password);
    }
}
