package com.dalvadex.sdk;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.platform.entities.LoginReturn;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.dialog.WelcomeDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP callback for token validation. It may rewrite the datum before passing the response to
 * LoginService.handleLoginResult.
 */
class DALVADEXPlatform$4 extends DHHttpCallBack<String> {

    private DALVADEXPlatform platform;
    private final LoginListener listener;
    private final LoginReturn loginReturn;
    private final boolean isAutoLogin;

    /**
     * verifyAccount passes !isAutoLogin as cancelable.
     */
    DALVADEXPlatform$4(DALVADEXPlatform platform, Context context, boolean cancelable, LoginListener listener, LoginReturn tmp, boolean isAutoLogin) {
        super(context, cancelable);
        this.platform = platform;
        this.listener = listener;
        this.loginReturn = tmp;
        this.isAutoLogin = isAutoLogin;
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        // Every network failure becomes the same fixed message; no server detail is passed on.
        listener.onLoginFail("网络异常");
    }

    @Override
    public void onSuccess(String t) {
        super.onSuccess(t);
        try {
            JSONObject ret = new JSONObject(t);
            int resultCode = ret.optInt("resultCode");
            // For resultCode 11006 the datum becomes the account id of the login being verified.
            // If parsing fails, the original response is passed on unchanged.
            if (resultCode == 11006) {
                ret.remove("datum");
                ret.put("datum", loginReturn.getAccountid());
                t = ret.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoginService.getInstance().handleLoginResult(platform.mActivity, t, new LoginListener() {
            @Override
            public void onLogoutSuccess() {
                listener.onLogoutSuccess();
            }

            @Override
            public void onLoginCancel() {
                listener.onLoginCancel();
            }

            @Override
            public void onLoginFail(String errorMsg) {
                listener.onLoginFail(errorMsg);
            }

            @Override
            public void onLoginSuccess(String result) {
                // The welcome dialog appears only for stored-token auto-login, and before the
                // listener is told.
                if (isAutoLogin) {
                    WelcomeDialog.newInstance(loginReturn.getShowAccount(), "").showDialog(platform.mActivity, "autoLogin");
                }
                listener.onLoginSuccess(result);
            }
        });
    }
}
