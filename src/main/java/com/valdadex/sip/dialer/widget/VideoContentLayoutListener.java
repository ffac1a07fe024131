/*
 * Reruns the content view's onLayout with its current bounds and changed set to false, placing its
 * children again without a new measure pass.
 */
package com.valdadex.sip.dialer.widget;

final class VideoContentLayoutListener implements LayoutListener {
    VideoContentLayoutListener(VideoContent content) {
        this.content = content;
    }

    public final void requestLayout() {
        this.content.onLayout(false, this.content.getLeft(), this.content.getTop(), this.content.getRight(), this.content.getBottom());
    }

    final VideoContent content;
}
