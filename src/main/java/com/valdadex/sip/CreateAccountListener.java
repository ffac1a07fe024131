/*
 * Click handler that opens sign-up for the LoginScreen it was built with; it keeps that screen for
 * its whole life.
 */
package com.valdadex.sip;

import android.view.View;

final class CreateAccountListener
  implements View.OnClickListener
{

    final LoginScreen loginScreen;

    CreateAccountListener(LoginScreen loginscreen)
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
