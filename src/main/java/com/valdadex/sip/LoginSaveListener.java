/*
 * Saves what the user typed on the login screen and moves on to the dialer. The user name and
 * password are trimmed, the first-run flag is set to false, and one save call writes all three
 * settings. The login screen is then finished and the dialer activity is started.
 */
package com.valdadex.sip;

import android.content.Intent;
import android.view.View;

import com.valdadex.sip.dialer.DialerActivity;
import com.valdadex.sip.settings.SettingsManager;

final class LoginSaveListener
  implements View.OnClickListener
{

    final LoginScreen loginScreen;

    LoginSaveListener(LoginScreen loginscreen)
    {
        loginScreen = loginscreen;
    }

    @Override
    public final void onClick(View view)
    {
        SettingsManager settings = VippieApplication.getSettings().getSettingsStore();
        settings.getSetting("settings_key_user_name").setValue(
                loginScreen.usernameField.getText().toString().trim());
        settings.getSetting("settings_key_password").setValue(
                loginScreen.passwordField.getText().toString().trim());
        settings.getSetting("settings_key_first_run").setValue(false);
        settings.save();
        // Finishing the login screen before starting the dialer takes it off the back stack, so
        // pressing back in the dialer does not return to login.
        loginScreen.finish();
        loginScreen.startActivity(new Intent(loginScreen,
                DialerActivity.class));
    }
}
