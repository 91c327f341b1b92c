package com.dalvadex.login.ui.phone;

import com.dalvadex.login.common.listener.LinkListener;

/**
 * Passes link outcomes through to the fragment's link listener. Success also finishes the flow,
 * after the listener has been notified.
 */
class PhoneLoginFragment$LoginAdapter$7 implements LinkListener {
    private PhoneLoginFragment.LoginAdapter adapter;

    PhoneLoginFragment$LoginAdapter$7(PhoneLoginFragment.LoginAdapter adapter) {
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
