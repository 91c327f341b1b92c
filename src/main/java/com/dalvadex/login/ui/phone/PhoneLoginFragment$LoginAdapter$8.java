package com.dalvadex.login.ui.phone;

import com.dalvadex.login.common.listener.LinkListener;

/**
 * Forwards success, failure and cancel to the fragment's link listener. Only success closes the
 * flow, and it does so after notifying.
 */
class PhoneLoginFragment$LoginAdapter$8 implements LinkListener {
    private PhoneLoginFragment.LoginAdapter adapter;

    PhoneLoginFragment$LoginAdapter$8(PhoneLoginFragment.LoginAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(String login) {
        adapter.fragment.linkListener.onSuccess(login);
        adapter.fragment.callBackListener.onFinish(false);

    }

    @Override
    public void onFail(String msg) {
        adapter.fragment.linkListener.onFail(msg);
    }

    @Override
    public void onCancel() {
        adapter.fragment.linkListener.onCancel();
    }
}
