/*
 * Login data for one account. Unlike the getters for port, user name and password, the JID, host
 * and domain getters can be overridden.
 */
package com.valdadex.sip.service.xmpp.core;

/**
 * Login data of an account; providers override the host or the JID of known services.
 */
public class XmppLoginData
{
    private final String userName;
    private final String domain;
    private final int port;
    private final String password;

    public XmppLoginData(final String userName, final String domain, final int port, final String password)
    {
        this.userName = userName;
        this.domain = domain;
        this.port = port;
        this.password = password;
    }

    /**
     * By default the JID is the stored user name as given.
     */
    public String getJid()
    {
        return userName;
    }

    /**
     * By default host and domain are the same value, and a subclass may split them.
     */
    public String getHost()
    {
        return domain;
    }

    public String getDomain()
    {
        return domain;
    }

    public final int getPort()
    {
        return port;
    }

    public final String getUsername()
    {
        return userName;
    }

    public final String getPassword()
    {
        return password;
    }
}
