/*
 * Drives the sign-up web view. A URL that contains #exit closes the sign-up activity, whether it
 * shows up when navigation starts or when a page finishes. Any other finished page has its HTML
 * pushed to the cpjs bridge, and a load error marks the page as loaded.
 */
package com.valdadex.sip;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatra.util.Log2;

final class SignUpWebViewClient extends WebViewClient {

    final SignUpActivity signUpActivity;

    SignUpWebViewClient(SignUpActivity signupactivity)
    {
        signUpActivity = signupactivity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        String desc = "w shouldOverride poszedl url: " + url;
        Log2.check();
        boolean handled = false;
        if (url.contains("#exit"))
        {
            signUpActivity.finish();
            handled = true;
        }
        // Returning true only for #exit stops the web view from loading that URL; every other URL
        // loads normally.
        return handled;
    }

    @Override
    public final void onPageFinished(WebView webview, String url)
    {
        String desc = "w onPagefinished poszedl url: " + url;
        Log2.check();
        if (url.contains("#exit"))
            signUpActivity.finish();
        else
        {
            Log2.check();
            // The inner HTML of the html element is wrapped in head tags and handed to
            // onPageLoaded as one string.
            webview.loadUrl("javascript:window.cpjs.onPageLoaded('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }
    }

    @Override
    public final void onReceivedError(WebView webview, int i, String s, String s1)
    {
        signUpActivity.pageLoaded = true;
        super.onReceivedError(webview, i, s, s1);
    }
}
