/*
 * Shows the dialer's embedded web view only once a page has finished loading, and hides it and
 * stops it when loading reports an error.
 */
package com.valdadex.sip.dialer;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatra.util.Log2;

final class DialerWebViewClient extends WebViewClient {

	final DialerActivity activity;
	
	private DialerWebViewClient(DialerActivity activity) {
		this.activity = activity;
	}

	// Package-visible constructor for the owning activity
	DialerWebViewClient(DialerActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// GONE removes the view from the layout; its content is then cleared and loading is
		// stopped.
		view.setVisibility(View.GONE);
		view.clearView();
		view.stopLoading();
		Log2.check();
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Log2.check();
    // Visibility is set after the superclass has handled the finished page.
    view.setVisibility(View.VISIBLE);
	}
}
