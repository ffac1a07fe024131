package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.command.XmppCommand;
import com.valdadex.sip.service.xmpp.core.XmppListenerHolder;
import com.jalvatra.util.Log2;

import java.util.PriorityQueue;

/**
 * Provides a priority queue for XMPP commands and executes them one at a time
 * on a background worker thread while the session is connected.
 * 
 */
public final class CommandQueue {

    /**
     * Holder of the listener the commands report to
     */
    XmppListenerHolder listenerHolder;

    /**
     * Session reference
     */
	XmppSession session;
    
    /**
     * Queue of {@link XmppCommand} objects.
     */
    final PriorityQueue queue;

    /**
     * Command comparator
     */
    private final CommandComparator comparator;

    /**
     * Command execution thread
     */
    private CommandWorker worker;
    
    /**
     * Lock used to sync the command queue
     */
	final Object lock = new Object();
	
    /**
     * Constructor
     * @param session
     * the session
     * @param listenerHolder
     */
    public CommandQueue(final XmppSession session, final XmppListenerHolder listenerHolder) {
    	comparator = new CommandComparator();
        // Commands with equal priority have no guaranteed order in a PriorityQueue. Two priority-1
        // commands may run in a different order from the one in which they were enqueued.
        queue = new PriorityQueue(30, comparator);
        this.session = session;
        this.listenerHolder = listenerHolder;
    }

    /**
     * Adds a command to the queue. This will automatically start the command execution loop.
     *
     * @param command The command to enqueue.
     */
    public final void enqueue(final XmppCommand command) {
        // The worker is created lazily on the first enqueue, and again on the first one after
        // stop. Doing this under the lock ensures only one worker is started.
        synchronized (lock) {
            if (worker == null) {
            	worker = new CommandWorker(this);
            	worker.start();
            }
            queue.add(command);
            // Wakes the worker if it is waiting. It re-checks the size, the connected state and
            // the interrupt flag before polling.
            lock.notifyAll();
        }
    }
    
    /**
     * Stop executing pending commands: clears the queue and interrupts the worker thread.
     */
    public final void stop() {
        Log2.check();

        // Interrupting makes a waiting worker's wait throw, and the worker returns. A command
        // already executing runs to completion first, and queued commands are discarded.
        synchronized (lock) {
            Log2.check();
            queue.clear();
                        
            if (worker != null) {
            	worker.interrupt();
            	worker = null;
            	lock.notifyAll();                
            }
        }
    }
    
}
