/*
 * Drives the top-up web flow. A URL containing "#exit" closes the activity, both when a link is
 * followed and when a page finishes. After any other page finishes, a script passes the page's
 * inner HTML, wrapped in head tags, to onPageLoaded on the JavaScript object named cpjs.
 * TopUpPageCallback has a method with that name taking the HTML string.
 */
package com.valdadex.sip.dialer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatra.util.Log2;

final class TopUpWebViewClient extends WebViewClient {

	final TopUpActivity activity;
	
	private TopUpWebViewClient(TopUpActivity activity) {
		this.activity = activity;
	}

	// Package-visible constructor for the owning activity
	TopUpWebViewClient(TopUpActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled=false;	
		if (url.contains("#exit")){
			activity.finish();
			handled=true;
		}
		// Returning false lets the web view load every URL that does not contain "#exit" itself.
		return handled;
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {		
		// The flag is set before the superclass handles the error, marking the screen as having no
		// previous page.
		activity.noPreviousPage=true;
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		String logMessage = "w onPagefinished poszedl url: "+url;
		Log2.check();
		if (url.contains("#exit")){
			activity.finish();
		} else {			
			Log2.check();	  
					// The HTML is built inside single quotes, so the script hands the whole markup
					// to the page callback as one string argument.
					view.loadUrl("javascript:window.cpjs.onPageLoaded('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");						
		}
	}
}
