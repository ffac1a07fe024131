/*
 * Background thread that takes commands from its CommandQueue one at a time. It waits on the
 * queue's shared lock until a command is queued, the session reports connected and the thread is
 * not interrupted. It then runs that command outside the lock. An interrupt during the wait or
 * before execution ends the thread.
 */
package com.valdadex.sip.service.xmpp.connection;

import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.service.xmpp.command.XmppCommand;
import com.jalvatra.util.Log2;

/**
 * Command execution thread
 *
 */
final class CommandWorker extends Thread {

	/**
	 * The async queue that holds this thread
	 */
	final CommandQueue queue;
	
	CommandWorker(CommandQueue queue) {
		super();
		this.queue = queue;
	}
	
	@Override
	public void run() {
		while (!isInterrupted()) {

			XmppCommand command;
			
			// serialize command execution
			synchronized (queue.lock) {
				
				int size;
				boolean connected;
				boolean interrupted;
				
				// All three conditions are checked again after every wakeup, because notifyAll
				// also fires for stop and for enqueue while the session is disconnected.
				for (;;) {
					size = queue.queue.size();
					connected = queue.session.isConnected();
					interrupted = isInterrupted();
					
					if ((size > 0) && connected && !interrupted) {
						command = (XmppCommand) queue.queue.poll();
						break;						
					}
					
					// wait for the conditions to change
					try {
						queue.lock.wait();
					} catch (InterruptedException e) {
						Log2.logDebug("XMPP command loop thread interrupted");
						return;
					}
				}
			}

			if (!isInterrupted()) {
				// The command runs after the lock is released, so enqueue can add more meanwhile.
				// Exceptions are logged so that one failing command does not end the loop.
				try {
					// execute the command
					command.execute(queue.session, queue.listenerHolder.getListener());
				}
				catch (XmppException e) {
					Log2.logDebug(String.format("XMPP error while executing command: %s", command), e);
				} catch (Exception e) {
					Log2.logDebug(String.format("Error while executing command: %s", command), e);
				}
			} else {
				Log2.logDebug("XMPP command loop thread interrupted");
				return;
			}
		}
		
		Log2.check();
	}
}
