/*
 * Keeps the login screen's continue button hidden while either the user name field or the password
 * field is empty. Both fields are rechecked after each edit this watcher is told about; the other
 * two callbacks do nothing.
 */
package com.valdadex.sip;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the continue button only when both fields have text.
 */
final class LoginTextWatcher implements TextWatcher {

    final LoginScreen loginScreen;

    LoginTextWatcher(LoginScreen loginScreen) {
        this.loginScreen = loginScreen;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The text is not trimmed here, so a field that holds only spaces counts as filled.
        // INVISIBLE keeps the button's layout space, so the screen does not shift when the button
        // appears.
        if (loginScreen.usernameField.getText().toString().length() == 0
                || loginScreen.passwordField.getText().toString()
                        .length() == 0)
            loginScreen.continueButton.setVisibility(View.INVISIBLE);
        else
            loginScreen.continueButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {

    }
}
