package com.valdadex.sip.service.xmpp.core;

public final class FacebookProvider extends XmppProvider
{
    @Override
    public final XmppLoginData createConnection(final String s, final String s2, final int n, final String s3)
    {
        return new FacebookConnection(s, s2, n, s3);
    }
    
    @Override
    public final String getDomain()
    {
        return "facebook.com";
    }
}
