package com.valdadex.sip.service.xmpp.core;

final class FacebookConnection extends XmppLoginData
{
    public FacebookConnection(final String s, final String s2, final int n, final String s3)
    {
        super(s, s2, n, s3);
    }
    
    @Override
    public final String getHost()
    {
        return "chat.facebook.com";
    }
}
