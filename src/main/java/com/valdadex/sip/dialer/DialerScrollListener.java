/*
 * Tracks whether the user is dragging the dialer's list. A touch scroll marks the list busy and
 * hides the dial pad, and returning to idle marks the list idle again. Fling state changes alter
 * neither flag.
 */
package com.valdadex.sip.dialer;

import android.widget.AbsListView;

final class DialerScrollListener implements AbsListView.OnScrollListener {

	final DialerActivity activity;
	
	DialerScrollListener(DialerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {			
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			this.activity.setListIdle(false);
			this.activity.setDialpadVisible(false);
		}	
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			this.activity.setListIdle(true);
		}
	}	
}
