package com.valdadex.sip.contacts;

/**
 * Decides which rows a search text leaves in the list, in place of ContactItem.matches.
 */
public interface ContactFilter {

	boolean accept(ContactItem item, String text);
}
