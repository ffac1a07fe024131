/*
 * Handles messages on the Handler's looper. The init-failure message stops the SIP service; any
 * other message makes SipManager bind to it. An IllegalStateException while binding is passed to
 * onError with msg.obj as text, and any other exception is only logged.
 */
package com.valdadex.sip.sip;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log2;

final class SipBindHandler extends Handler {
	 final SipManager manager;

	SipBindHandler(SipManager m)
	{
		manager = m;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// a stack that failed to start: the service is stopped and the manager closed
		if("com.valdadex.sip.SERVICE_INIT_FAILED".equals(msg.obj))
		{
			manager.stopSipService();
			return;
		}
		try
		{
			manager.bindSipService();
		}
		catch(IllegalStateException e)
		{
			Log2.logDebug((new StringBuilder()).append("SipManager bind interrupted: ").append(e).toString());
			manager.onError((String)msg.obj);
		}
		catch(Exception e)
		{
			Log2.logError((new StringBuilder()).append("SipManager bing error: ").append(e).toString());
		}
	}
}
