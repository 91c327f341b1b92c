package com.dh.platform.utils;

import android.app.Activity;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/** The server's web pages by key, and how the page window shows them. */
public final class WebUtils {
    private WebUtils() {
    }

    public interface RequestCallback {
        void onSuccess(int code, String msg);

        void onFail(String msg);
    }

    /** Questionnaires and the service centre run over several pages, so they get a bar. */
    public static boolean isNeedBottomBar(String key) {
        return "questionnaire".equals(key) || "serviceCenter".equals(key);
    }

    public static boolean isShowRefreshBtn(String key) {
        return "questionnaire".equals(key);
    }

    public static boolean isShowBackForwardBtn(String key) {
        return "serviceCenter".equals(key);
    }

    /**
     * Asks the server (URL table "webUrlByKey") for the page of the key, for the login's account
     * and the role in json: code 1 with the page URL as msg, another code with the reason.
     */
    public static void requestUrlByKey(Activity activity, String key, String json, final RequestCallback callback) {
        DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("key", key);
        params.put("appid", CacheManager.getString("dh_appId"));
        params.put("userid", String.valueOf(login.accountid));
        params.put("token", String.valueOf(login.token));
        params.put("jsonstring", json);
        DHHttpUtils.post(activity, DHUrl.queryUrl(activity, "webUrlByKey", null), params, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject answer = DHJsonUtils.fromJson(result);
                if (answer == null) {
                    callback.onFail("bad answer: " + result);
                } else {
                    callback.onSuccess(answer.optInt("code"), answer.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                callback.onFail(strMsg);
            }
        });
    }

    /** Declared only: token exchanges come with the token work; till then each fails. */
    public static void reqAuthExchangeToken(Activity activity, String json, RequestCallback callback) {
        callback.onFail("token exchange is not in this build");
    }

    public static void exchangeUrlGetToken(Activity activity, String json, RequestCallback callback) {
        callback.onFail("token exchange is not in this build");
    }

    public static void reqMiniGameUrl(Activity activity, RequestCallback callback) {
        callback.onFail("token exchange is not in this build");
    }

    /** Declared only: opening another app comes with that work; till then it fails. */
    public static void openAppByScheme(Activity activity, String uri) {
        throw new UnsupportedOperationException("opening another app is not in this build");
    }

    public static void openAppByPackage(Activity activity, String appPackage) {
        throw new UnsupportedOperationException("opening another app is not in this build");
    }
}
