package com.dalvadex.sdk;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dalvadex.login.account.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP callback for guest login, reporting to the listener stored by login.
 */
class DALVADEXPlatform$5 extends DHHttpCallBack<String> {

    private DALVADEXPlatform platform;

    DALVADEXPlatform$5(DALVADEXPlatform platform, Context context) {
        super(context);
        this.platform = platform;
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        platform.loginListener.onLoginFail("网络异常");
    }

    @Override
    public void onSuccess(String t) {
        super.onSuccess(t);
        try {
            JSONObject jsonObject = new JSONObject(t.toString());
            int resultCode = jsonObject.optInt("resultCode");
            // For resultCode 11007 the platform marks itself logged out and reruns doLogin, which
            // now opens the login page. The response is still handed to handleLoginResult
            // afterwards.
            if (resultCode == 11007) {
                DALVADEXPlatform.loggedOut = true;
                platform.doLogin(platform.mActivity);
            }
            LoginService.getInstance().handleLoginResult(platform.mActivity, t, platform.loginListener);
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON is reported as a login failure.
            platform.loginListener.onLoginFail("登录返回数据异常");
        }
    }
}
