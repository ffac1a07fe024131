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
