/*
 * Orders queued commands so lower priority values poll first. Ties compare as equal, and
 * PriorityQueue does not promise insertion order among them.
 */
package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.command.XmppCommand;

import java.util.Comparator;

final class CommandComparator implements Comparator {

	CommandComparator() {
		
	}
	
    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public final int compare(final Object o1, final Object o2) {

        final XmppCommand cmd1 = (XmppCommand) o1;
        final XmppCommand cmd2 = (XmppCommand) o2;

        // For priorities 0 and 1 this gives -1, so the priority-0 command comes out first.
        return cmd1.getPriority() - cmd2.getPriority();
    }
	
}
