package com.dh.platform;

import android.app.Activity;

import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.PlatformUtils;
import com.dh.plugin.base.platform.IDHPlatform;

import java.util.ArrayList;

/**
 * Base of the platform channel plug-ins (com.dh.platform.channel.<name>.DHPlatform2<name>). A
 * channel overrides what it supports; every other call answers its callback with a failure
 * (real-name auth and logout, which hold nothing here, answer success).
 */
public abstract class IDHPlatformUnion implements IDHPlatform {
    protected static final String UNSUPPORTED = "operation not supported";

    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_INIT, 0, "success");
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_LOGIN, 1, UNSUPPORTED);
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_LOGOUT, 0, "logout");
    }

    @Override
    public void link(Activity activity, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_LINK, 1, UNSUPPORTED);
    }

    public void link(Activity activity, String channel, IDHSDKCallback callback) {
        link(activity, callback);
    }

    @Override
    public void pay(Activity activity, String payJson, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_PAY, 1, UNSUPPORTED);
    }

    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_PAY, 1, UNSUPPORTED);
    }

    @Override
    public void setGameUserInfo(Activity activity, String type, String userInfoJson) {
    }

    public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo userInfo) {
    }

    @Override
    public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_SKUS, 1, UNSUPPORTED);
    }

    @Override
    public void execExtended(Activity activity, String paramJson, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_EXTENDED, 1, UNSUPPORTED);
    }

    /** The real-name check of the tools channel when it is there; without it, a bare success. */
    public void realNameAuth(Activity activity, IDHSDKCallback callback) {
        IDHPlatformUnion tools = PlatformUtils.getPlatform("tools");
        if (tools != null && tools != this) {
            tools.realNameAuth(activity, callback);
            return;
        }
        answer(callback, DALVADEXConst.REQ_REAL_NAME, 0, "success");
    }

    /** The channel's own result listener, for those that keep one; null otherwise. */
    public IDHSDKCallback getDALVADEXCallback() {
        return null;
    }

    protected static void answer(IDHSDKCallback callback, int requestCode, int resultCode, String data) {
        if (callback != null) {
            callback.onDALVADEXResult(requestCode, resultCode, data);
        }
    }
}
