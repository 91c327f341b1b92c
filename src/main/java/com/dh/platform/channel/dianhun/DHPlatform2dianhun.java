package com.dh.platform.channel.dianhun;

import android.app.Activity;

import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.sdk.DALVADEXPlatform;
import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dhofficialpay.entities.PayInfo;
import com.dh.platform.channel.dhofficialpay.listening.PayListening;
import com.dh.platform.channel.dhofficialpay.utils.StringUtils;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * The "dianhun" channel: the SDK's own accounts (DALVADEXPlatform). Its listeners' results reach the
 * caller as (1, 0 = logged in | 1 = failed | 2 = cancelled, data), (23, same, data), (4, 0) for a
 * logout and (2, code, data) for pay.
 */
public class DHPlatform2dianhun extends IDHPlatformUnion {
    private static final DHPlatform2dianhun INSTANCE = new DHPlatform2dianhun();
    private IDHSDKCallback loginCallback;
    private IDHSDKCallback logoutCallback;

    public static DHPlatform2dianhun getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        DALVADEXPlatform.getInstance().setDALVADEXCallback(callback);
        DALVADEXPlatform.getInstance().init(activity);
        answer(callback, DALVADEXConst.REQ_INIT, 0, "success");
    }

    @Override
    public IDHSDKCallback getDALVADEXCallback() {
        return DALVADEXPlatform.getInstance().mDalvadexCallback;
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        loginCallback = callback;
        DALVADEXPlatform.getInstance().login(activity, new LoginListener() {
            @Override
            public void onLoginSuccess(String result) {
                answer(callback, DALVADEXConst.REQ_LOGIN, 0, result);
            }

            @Override
            public void onLoginFail(String msg) {
                answer(callback, DALVADEXConst.REQ_LOGIN, 1, msg);
            }

            @Override
            public void onLogoutSuccess() {
                IDHSDKCallback target = logoutCallback != null ? logoutCallback : loginCallback;
                logoutCallback = null;
                answer(target, DALVADEXConst.REQ_LOGOUT, 0, "logout");
            }

            @Override
            public void onLoginCancel() {
                answer(callback, DALVADEXConst.REQ_LOGIN, 2, "cancel");
            }
        });
    }

    /** Answers through the login's listener; before any login there is none, so it answers here. */
    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        logoutCallback = callback;
        DALVADEXPlatform.getInstance().logout(activity);
        if (logoutCallback != null) {
            logoutCallback = null;
            answer(callback, DALVADEXConst.REQ_LOGOUT, 0, "logout");
        }
    }

    @Override
    public void link(Activity activity, IDHSDKCallback callback) {
        DALVADEXPlatform.getInstance().link(activity, new LinkListener() {
            @Override
            public void onSuccess(String datum) {
                answer(callback, DALVADEXConst.REQ_LINK, 0, datum);
            }

            @Override
            public void onFail(String msg) {
                answer(callback, DALVADEXConst.REQ_LINK, 1, msg);
            }

            @Override
            public void onCancel() {
                answer(callback, DALVADEXConst.REQ_LINK, 2, "cancel");
            }
        });
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        PayInfo info = new PayInfo();
        StringUtils.copyProperties(info, payInfo);
        info.setAppId(String.valueOf(LoginService.getAppId(activity)));
        DALVADEXPlatform.getInstance().pay(activity, new PayListening() {
            @Override
            public void onPayResult(int code, String msg) {
                answer(callback, DALVADEXConst.REQ_PAY, code, msg);
            }
        }, info);
    }
}
