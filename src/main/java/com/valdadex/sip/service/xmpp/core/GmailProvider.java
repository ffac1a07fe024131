package com.valdadex.sip.service.xmpp.core;

public final class GmailProvider extends XmppProvider
{
    @Override
    public final XmppLoginData createConnection(final String s, final String s2, final int n, final String s3)
    {
        return new GmailConnection(s, s2, n, s3);
    }
    
    @Override
    public final String getDomain()
    {
        return "gmail.com";
    }
}
