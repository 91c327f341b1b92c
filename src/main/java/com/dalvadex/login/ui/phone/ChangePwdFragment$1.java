package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;

/**
 * Re-checks the next button whenever the account field changes.
 */
class ChangePwdFragment$1 implements EditTextChangedListener {
    private ChangePwdFragment fragment;

    ChangePwdFragment$1(ChangePwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEditTextChanged() {
        fragment.updateButtonState();
    }
}
