package com.valdadex.sip.contacts;

import java.util.List;

/**
 * Adds the rows of one kind of contact to a list being loaded.
 */
interface ItemSource {

	void populateContacts(List items, int filterFlags);
}
