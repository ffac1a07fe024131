package com.valdadex.sip;

import android.view.View;

final class LoginButtonListener
  implements View.OnClickListener
{

    final LoginScreen loginScreen;

    LoginButtonListener(LoginScreen loginscreen)
    {
        loginScreen = loginscreen;
    }

    @Override
    public final void onClick(View view)
    {
        // Delegates to LoginScreen.openSignUp.
        LoginScreen.openSignUp(loginScreen);
    }
}
