package com.valdadex.sip.dialer.widget;

/**
 * onEvent gets the number typed so far and the kind of change: 0 a key, 1 backspace, 2 the whole
 * number set. onReady is a long press on 1.
 */
public abstract interface DialpadListener {
    public abstract void onEvent(String number, int type);

    public abstract void onReady();
}
