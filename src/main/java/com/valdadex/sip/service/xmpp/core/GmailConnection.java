/*
 * Login data for gmail.com accounts that fills in Gmail defaults: a bare user name gets
 * "@gmail.com", a blank domain becomes gmail.com, and the host is fixed to talk.google.com.
 */
package com.valdadex.sip.service.xmpp.core;

import com.valdadex.sip.util.StringUtils;

final class GmailConnection extends XmppLoginData
{
    public GmailConnection(final String userName, final String domain, final int port, final String password)
    {
        super(userName, domain, port, password);
    }
    
    @Override
    public final String getJid()
    {
        String jid = super.getJid();
        if (jid.indexOf("@") < 0) {
            jid = jid + "@gmail.com";
        }
        return jid;
    }
    
    @Override
    public final String getHost()
    {
        return "talk.google.com";
    }
    
    @Override
    public final String getDomain()
    {
        String domain = super.getDomain();
        if (StringUtils.isBlank(domain)) {
            domain = "gmail.com";
        }
        return domain;
    }
}
