/*
 * Chooses the provider that builds login data for a configured XMPP domain. A static initializer
 * fills a domain-keyed map with the Gmail and Facebook providers once, when the class loads.
 * createConnection looks up the exact domain string and falls back to a shared default provider
 * when nothing matches.
 */
package com.valdadex.sip.service.xmpp.core;

import com.jalvatra.util.Log2;

import java.util.HashMap;
import java.util.Map;

public final class XmppProviderRegistry
{
    private static final Map providers = new HashMap();

	private static final XmppProvider defaultProvider = new XmppProvider();
	
    static 
    {
        registerProviders();
    }

    private static void registerProviders()
    {
        XmppProvider[] array = new XmppProvider[] { new GmailProvider(), new FacebookProvider() };
        final int length = array.length;
        int i = 0;
        
        while (i < length) {
            final XmppProvider provider = array[i];
            // Keys come from getDomain, so providers need distinct domains; a later provider with
            // the same domain would replace an earlier one.
            providers.put(provider.getDomain(), provider);
            ++i;
        }
        
    }

    public static XmppLoginData createConnection(final String xmppId, final String xmppDomain, final int xmppPort, final String xmppPassword)
    {
        XmppProvider chosen;
        // The lookup is exact and case-sensitive: "gmail.com" matches, but "Gmail.com" falls back
        // to the default provider.
        XmppProvider provider = (XmppProvider)providers.get(xmppDomain);
        if (provider != null) {
            chosen = provider;
            String.format("XMPP - using predefined configuration for: %s", xmppDomain);
            Log2.check();
        }
        else {
            chosen = defaultProvider;
        }
        return chosen.createConnection(xmppId, xmppDomain, xmppPort, xmppPassword);
    }
}
