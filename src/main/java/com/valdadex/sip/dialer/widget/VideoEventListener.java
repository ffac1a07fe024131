package com.valdadex.sip.dialer.widget;

/**
 * onEvent pairs an event name with an integer value.
 */
public abstract interface VideoEventListener {
    public abstract void onEvent(String paramString, int paramInt);

    public abstract void onReady();
}
