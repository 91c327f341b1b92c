package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;

/**
 * Forwards each text change to updateButtonState so the button tracks the password length.
 */
class ChangePwd2Fragment$1 implements EditTextChangedListener {
    private ChangePwd2Fragment fragment;

    ChangePwd2Fragment$1(ChangePwd2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEditTextChanged() {
        fragment.updateButtonState();
    }
}
