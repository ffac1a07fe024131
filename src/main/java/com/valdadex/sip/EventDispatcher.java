/*
 * Posts start (1) and stop (2) messages to an AppEventHandler built on first use; quit() ends its
 * looper, and after that the kept handler delivers no further messages.
 */
package com.valdadex.sip;

import android.os.Handler;

import com.valdadex.sip.util.LooperHolder;

final class EventDispatcher {
    private Handler handler;

    public final void start() {
        getHandler().sendEmptyMessage(1);
    }

    public final void quit() {
    	getHandler().getLooper().quit();
    }

    public final void stop() {
        getHandler().sendEmptyMessage(2);
    }

	// created lazily on the looper provided by LooperHolder
	private synchronized Handler getHandler() {
		if (handler == null) {
			handler = new AppEventHandler(new LooperHolder().getLooper());
		}

		return handler;
	}
}
