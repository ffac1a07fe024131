package com.valdadex.sip;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvatra.util.Log2;

public final class ToastHandler extends Handler {
	
	protected ToastHandler() {
		super();
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 5: // toast with the text passed in msg.obj
			String s = (String) msg.obj;
			Toast.makeText(VippieApplication.appContext, s, Toast.LENGTH_LONG).show();
			break;
		case 6: // toast with a string resource from msg.arg1 and optional format arguments in msg.obj
			int resId = msg.arg1;
			Object[] args = (Object[]) msg.obj;
			
			if (args != null ) {
				Toast.makeText(VippieApplication.appContext, VippieApplication.appContext.getString(resId, args), Toast.LENGTH_LONG).show();
				
			}
			else {
				Toast.makeText(VippieApplication.appContext, VippieApplication.appContext.getString(resId), Toast.LENGTH_LONG).show();
			}
			break;
		case 1: { // registration retry
			Log2.check();
			VippieApplication.reconnectIfNeeded();
			break;
		}
		}
	}
	
}
