package com.dh.platform.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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

    /**
     * A token for a page, exchanged for the login's at the server (action=exchangetoken at
     * linkedInfoUrl, as the customer-service channel asks it): code 1 with the new token.
     */
    public static void reqAuthExchangeToken(Activity activity, String json, final RequestCallback callback) {
        exchangeToken(activity, callback);
    }

    /** The json's "url" with a token exchanged for it: code 1 with that URL. */
    public static void exchangeUrlGetToken(Activity activity, String json, final RequestCallback callback) {
        JSONObject params = DHJsonUtils.fromJson(json);
        final String url = params == null ? "" : params.optString("url");
        if (url.isEmpty()) {
            callback.onFail("no url");
            return;
        }
        exchangeToken(activity, withToken(url, callback));
    }

    /** The mini-game page of the URL table ("miniGameUrl") with a token exchanged for it. */
    public static void reqMiniGameUrl(Activity activity, RequestCallback callback) {
        exchangeToken(activity, withToken(DHUrl.queryUrl(activity, "miniGameUrl", null), callback));
    }

    private static RequestCallback withToken(final String url, final RequestCallback callback) {
        return new RequestCallback() {
            @Override
            public void onSuccess(int code, String token) {
                callback.onSuccess(code, url + (url.contains("?") ? "&" : "?") + "token=" + token);
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        };
    }

    private static void exchangeToken(Activity activity, final RequestCallback callback) {
        DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "exchangetoken");
        params.put("appid", CacheManager.getString("dh_appId"));
        params.put("userid", String.valueOf(login.accountid));
        params.put("token", String.valueOf(login.token));
        params.put("region", CacheManager.getString("dh_mode"));
        DHHttpUtils.post(activity, DHUrl.linkedInfoUrl(activity), params, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject answer = DHJsonUtils.fromJson(result);
                JSONObject data = answer == null || answer.optInt("result") != 1 ? null : answer.optJSONObject("data");
                if (data == null || data.optString("token").isEmpty()) {
                    callback.onFail("token refused: " + result);
                } else {
                    callback.onSuccess(1, data.optString("token"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                callback.onFail(strMsg);
            }
        });
    }

    /** Opens the app that handles the URI (ACTION_VIEW). */
    public static void openAppByScheme(Activity activity, String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(view);
    }

    /** Opens the app of the package at its launch activity; nothing when it is not installed. */
    public static void openAppByPackage(Activity activity, String appPackage) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(appPackage);
        if (launch != null) {
            activity.startActivity(launch);
        }
    }
}
