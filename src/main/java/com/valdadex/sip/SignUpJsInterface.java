/*
 * Receives the sign-up page's HTML through the web view's script bridge. HTML that holds a
 * transaction element is parsed as the sign-up result, and the activity is finished.
 */
package com.valdadex.sip;

import com.jalvatra.util.Log2;

public final class SignUpJsInterface {

    final SignUpActivity signUpActivity;

    SignUpJsInterface(SignUpActivity signupactivity)
    {
        signUpActivity = signupactivity;
    }

    public final void onPageLoaded(String data)
    {
        String desc = "Html obtained from page" + data;
        Log2.check();
        if(data.contains("<transaction>"))
        {
            signUpActivity.parseSignupResponse(data);
            signUpActivity.finish();
        }
        // This flag is still written when the activity was finished just above.
        if(!data.contains("Previous"))
            signUpActivity.pageLoaded = true;
        else
            signUpActivity.pageLoaded = false;
    }
}
