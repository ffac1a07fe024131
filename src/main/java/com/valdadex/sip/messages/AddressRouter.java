package com.valdadex.sip.messages;

/**
 * Routes addresses to the handler of their protocol.
 */
public final class AddressRouter {
    
    /**
     * Use {@link AddressHandler} callback methods to pass messages to correct
     * send handler.
     * @param address recipient address
     * @param handler route handler
     */
    public static void route(String address, AddressHandler handler) {
        // XMPP is checked first and needs the scheme plus an @, e.g. "xmpp:bob@host".
        if (address.matches("^xmpp:\\S+@\\S+$")) {             // xmpp:user@server
            handler.onXmppAddress(address);
        } else if (address.matches("^sip:\\S+@?[^@]*|\\S+@?[^@]*$")) {
            handler.onSipAddress(address);
        } else {
            handler.onUnresolved(address);
        }
    }
    
    /**
     * Prepend scheme to the address if it is missing.
     * @param scheme scheme to use when prepending to address
     * @param address address to prepend the scheme to
     * @return address with scheme
     */
    public static String withScheme(String scheme, String address) {
        // Case-sensitive check: "bob@host" with scheme "xmpp" becomes "xmpp:bob@host"; an already
        // prefixed address is returned unchanged.
        if (!address.startsWith(String.format("%s:", scheme))) {
            address = String.format("%s:%s", scheme, address);
        }
        return address;
    }
}
