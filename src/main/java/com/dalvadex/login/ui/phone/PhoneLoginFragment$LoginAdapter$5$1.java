package com.dalvadex.login.ui.phone;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.account.LoginService;

/**
 * Handles the HTTP reply for the channel login check. Success closes the flow and passes the reply
 * to LoginService; failure sends the server message to the login listener.
 */
class PhoneLoginFragment$LoginAdapter$5$1 extends DHHttpCallBack<String> {
    private PhoneLoginFragment$LoginAdapter$5 outer;
    private final String channel;

    PhoneLoginFragment$LoginAdapter$5$1(PhoneLoginFragment$LoginAdapter$5 outer, Context context, boolean isHttp, String channel) {
        super(context, true);
        this.outer = outer;
        this.channel = channel;
        // onStart runs at construction, before this callback is handed to the request.
        onStart();
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        Log.d(channel + "登录校验完成");
        outer.adapter.fragment.callBackListener.onFinish(false);
        LoginService.getInstance().handleLoginResult(outer.adapter.fragment.mActivity, result, outer.adapter.fragment.loginListener);

    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        Log.d(channel + "登录校验失败：" + strMsg);
        outer.adapter.fragment.loginListener.onLoginFail(strMsg);
    }
}
