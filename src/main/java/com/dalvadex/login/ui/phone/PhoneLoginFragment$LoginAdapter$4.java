package com.dalvadex.login.ui.phone;

import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.LoginListener;

/**
 * Success finishes the flow and passes the result to LoginService. Failure and cancel are relayed
 * as they are to the fragment's login listener.
 */
class PhoneLoginFragment$LoginAdapter$4 implements LoginListener {
    private PhoneLoginFragment.LoginAdapter adapter;

    PhoneLoginFragment$LoginAdapter$4(PhoneLoginFragment.LoginAdapter adapter) {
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
