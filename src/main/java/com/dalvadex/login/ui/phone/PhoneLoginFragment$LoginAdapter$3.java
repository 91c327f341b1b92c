package com.dalvadex.login.ui.phone;

import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.LoginListener;

/**
 * Same forwarding as the other login listeners: success finishes the flow and then runs
 * handleLoginResult, while fail and cancel are relayed unchanged.
 */
class PhoneLoginFragment$LoginAdapter$3 implements LoginListener {
    private PhoneLoginFragment.LoginAdapter adapter;

    PhoneLoginFragment$LoginAdapter$3(PhoneLoginFragment.LoginAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLogoutSuccess() {

    }

    @Override
    public void onLoginSuccess(String login) {
        adapter.fragment.callBackListener.onFinish(false);
        LoginService.getInstance().handleLoginResult(adapter.fragment.mActivity, login, adapter.fragment.loginListener);
    }

    @Override
    public void onLoginFail(String msg) {
        adapter.fragment.loginListener.onLoginFail(msg);
    }

    @Override
    public void onLoginCancel() {
        adapter.fragment.loginListener.onLoginCancel();
    }
}
