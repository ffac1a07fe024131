/*
 * Hides the soft keyboard while the user drags the list.
 */
package com.valdadex.sip.contacts;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

/**
 * Hides the keyboard once the user starts scrolling the list.
 */
final class ContactsScrollListener implements AbsListView.OnScrollListener {

	ContactsScrollListener() {
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a finger drag triggers this; a fling or idle state leaves the keyboard alone.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			InputMethodManager mgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
