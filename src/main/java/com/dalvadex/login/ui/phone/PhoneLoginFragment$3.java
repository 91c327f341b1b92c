package com.dalvadex.login.ui.phone;

import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.common.listener.MessageListener;

/**
 * Enables the login button with the normal background on success. On failure it disables the
 * button and shows the fail background.
 */
class PhoneLoginFragment$3 implements MessageListener {
    private PhoneLoginFragment fragment;

    PhoneLoginFragment$3(PhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int time, String msg) {

        fragment.loginButton.setClickable(true);
        fragment.loginButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_nor", fragment.mActivity));
    }

    @Override
    public void onFail(String errorMsg) {
        fragment.loginButton.setClickable(false);
        fragment.loginButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_fail", fragment.mActivity));
    }
}
