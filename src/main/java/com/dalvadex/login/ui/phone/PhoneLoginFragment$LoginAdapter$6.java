package com.dalvadex.login.ui.phone;

import com.dalvadex.login.common.listener.LinkListener;

/**
 * Relays link results to the fragment's link listener. On success the listener is told first, and
 * then the flow is closed with onFinish(false).
 */
class PhoneLoginFragment$LoginAdapter$6 implements LinkListener {
    private PhoneLoginFragment.LoginAdapter adapter;

    PhoneLoginFragment$LoginAdapter$6(PhoneLoginFragment.LoginAdapter adapter) {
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
