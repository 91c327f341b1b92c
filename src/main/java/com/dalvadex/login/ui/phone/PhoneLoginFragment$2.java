package com.dalvadex.login.ui.phone;

import com.dalvadex.login.common.listener.MessageListener;

/**
 * A message listener whose callbacks do nothing, so success and failure are both ignored.
 */
class PhoneLoginFragment$2 implements MessageListener {
    private PhoneLoginFragment fragment;

    PhoneLoginFragment$2(PhoneLoginFragment fragment) {

    }

    @Override
    public void onSuccess(int time, String msg) {

    }

    @Override
    public void onFail(String errorMsg) {

    }
}
