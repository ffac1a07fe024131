/*
 * Callback the camera preview uses to ask its host view to lay out again.
 */
package com.valdadex.sip.dialer.widget;

abstract interface LayoutListener {
    public abstract void requestLayout();
}
