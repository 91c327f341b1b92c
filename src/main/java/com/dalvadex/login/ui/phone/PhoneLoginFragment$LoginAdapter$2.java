package com.dalvadex.login.ui.phone;

import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.LoginListener;

/**
 * Success closes the flow with onFinish(false) and then hands the result to LoginService. Failure
 * and cancel go straight to the fragment's login listener.
 */
class PhoneLoginFragment$LoginAdapter$2 implements LoginListener {
    private PhoneLoginFragment.LoginAdapter adapter;

    PhoneLoginFragment$LoginAdapter$2(PhoneLoginFragment.LoginAdapter adapter) {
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
