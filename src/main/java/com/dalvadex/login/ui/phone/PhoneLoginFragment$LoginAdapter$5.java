package com.dalvadex.login.ui.phone;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.sdk.DALVADEXPlatform;

/**
 * Routes the channel SDK result by the fragment's isBind flag: false means login, true means
 * account binding. Each path runs only when its own listener is set.
 */
class PhoneLoginFragment$LoginAdapter$5 implements IDHSDKCallback {
    PhoneLoginFragment.LoginAdapter adapter;
    private final String channel;
    private final int type;

    PhoneLoginFragment$LoginAdapter$5(PhoneLoginFragment.LoginAdapter adapter, String channel, int type) {
        this.adapter = adapter;
        this.channel = channel;
        this.type = type;

    }

    @Override
    public void onDALVADEXResult(int state, int code, String data) {
        Log.d("PhoneLoginFragment 收到渠道登录回调结果：" + state + "," + code + "," + data);
        String jdata;
        // State 1 with code 0 goes on to login or binding, and any other code passes data as the
        // failure message. State 4 with code 0 logs out; all other states are ignored.
        switch (state) {
            case 1:
                if (code == 0) {
                    if (!adapter.fragment.isBind && adapter.fragment.loginListener != null) {
                        AnalysisUtils.getInstance().trackLogin(adapter.fragment.mActivity, channel);
                        //渠道登录验证
                        Log.d(channel + "渠道登录成功，准备checklogin");
                        // The channel data is checked with the server through oauthLogin before
                        // the login listener is told of any result.
                        LoginService.getInstance().oauthLogin(adapter.fragment.mActivity, data, type, new PhoneLoginFragment$LoginAdapter$5$1(this, adapter.fragment.mActivity, true, channel));
                    }
                    if (adapter.fragment.isBind && adapter.fragment.linkListener != null) {
                        jdata = LoginService.getInstance().getLastLoginInfo(adapter.fragment.mActivity);
                        // Binding needs the account id and token from the last stored login. When
                        // none is stored, nothing is reported to the link listener.
                        if (DHTextUtils.isEmpty(jdata)) {
                            return;
                        }
                        LoginReturn login = DHJsonUtils.fromJson(jdata, LoginReturn.class);

                        LoginService.getInstance().bindOauthAccount(adapter.fragment.mActivity, data, type, login.getAccountid(), login.getToken(), new PhoneLoginFragment$LoginAdapter$5$2(this, adapter.fragment.mActivity, true));
                    }
                } else {
                    if (!adapter.fragment.isBind && adapter.fragment.loginListener != null) {
                        Log.d("PhoneLoginFrag " + channel + "登录失败：" + data);

                        adapter.fragment.loginListener.onLoginFail(data);
                    }
                    if (adapter.fragment.isBind && adapter.fragment.linkListener != null) {
                        adapter.fragment.linkListener.onFail(data);
                    }
                }

                break;
            case 4:
                if (code == 0) {        //退出
                    DALVADEXPlatform.getInstance().doLogout(adapter.fragment.mActivity);
                }
                break;
        }
    }
}
