package com.valdadex.sip;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the continue button only when both fields have text. Visibility 4 is View.INVISIBLE and 0
 * is View.VISIBLE.
 */
final class LoginTextWatcher implements TextWatcher {

    final LoginScreen loginScreen;

    LoginTextWatcher(LoginScreen loginScreen) {
        this.loginScreen = loginScreen;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Whitespace counts as text here, although LoginSaveListener trims it before saving.
        if (loginScreen.usernameField.getText().toString().length() == 0
                || loginScreen.passwordField.getText().toString()
                        .length() == 0)
            loginScreen.continueButton.setVisibility(4);
        else
            loginScreen.continueButton.setVisibility(0);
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
