/*
 * Answers login switches from the CacheManager string cache and builds server addresses from named
 * DHUrl entries, adding fixed paths or query strings for the payment callbacks. It also loads the
 * configuration JSON, preferring a copy stored in SharedPreferences and falling back to a bundled
 * asset. The methods share no state. Only loadConfigJson needs the singleton instance.
 */
package com.dalvadex.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务器URL管理类
 *
 */
public final class ServerUrls {
    private static ServerUrls INSTANCE = new ServerUrls();

    private ServerUrls() {
    }

    public static ServerUrls getInstance() {
        return INSTANCE;
    }

    public static boolean isRegOpen() {
        String openReg = CacheManager.getString("openReg");
        // An unset switch ("") counts as open, so only a value other than "1" or "" closes
        // registration.
        return openReg.equals("1") || openReg.equals("");
    }

    public static boolean isLoginOpen() {
        String openLogin = CacheManager.getString("openLogin");
        // Uses the same rule as registration: "" or "1" means open.
        return openLogin.equals("1") || openLogin.equals("");
    }

    public static boolean isGuestFirstLogin() {
        String isGuest = CacheManager.getString("firstlogin");
        // Only the exact, case-sensitive value "guest" counts as a guest first login.
        return isGuest.equals("guest");
    }

    private static String getOrderPayUrl(Context context) {
        return DHUrl.queryUrl(context, "order_pay", null);
    }

    public static String getNoticeUrl(Context context) {
        return DHUrl.queryUrl(context, "notice", null);
    }

    public static String getLoginUrl(Context context) {
        return DHUrl.queryUrl(context, "login", null);
    }

    public static String getPassportUrl(Context context) {
        return DHUrl.queryUrl(context, "passport", null);
    }

    public static String getSecurityUrl(Context context) {
        return DHUrl.queryUrl(context, "security", null);
    }

    private static String getStaticConfigUrl(Context context) {
        return DHUrl.queryUrl(context, "static_config", null);
    }

    private static String getUniversalLinkUrl(Context context) {
        return DHUrl.queryUrl(context, "universal_link", null);
    }

    private static String getUserAgreementUrl(Context context) {
        return DHUrl.queryUrl(context, "useragreement_link", null);
    }

    public static String getPrivacyAgreementUrl(Context context) {
        return DHUrl.queryUrl(context, "privacyagreement_link", null);
    }

    private static String getIndulgeAgreementUrl(Context context) {
        return DHUrl.queryUrl(context, "indugleagreement_link", null);
    }

    public static String getPaySuccessCallbackUrl(Context context) {
        // Appends a fixed path to the sdkpayHost entry; if that entry is H, the result is H
        // followed by /sdk/paysdk_callback.aspx.
        return DHUrl.queryUrl(context, "sdkpayHost", null) + "/sdk/paysdk_callback.aspx";
    }

    public static String getAlipayCallbackUrl(Context context) {
        return DHUrl.queryUrl(context, "sdkpayHost", null) + "/sdk/alipay_callback.aspx";
    }

    public static String getApiPayBackUrl(Context context) {
        // The back and cancel addresses share the action entry and differ only in the back value,
        // 1 here and 0 for cancel.
        return DHUrl.queryUrl(context, "apipayaction_link", null) + "?back=1";
    }

    public static String getApiPayCancelUrl(Context context) {
        return DHUrl.queryUrl(context, "apipayaction_link", null) + "?back=0";
    }

    public static String getWebviewPayCallback() {
        return CacheManager.getString("webview_pay_callback");
    }

    private static String getApiPayActionUrl(Context context) {
        return DHUrl.queryUrl(context, "apipayaction_link", null);
    }

    /**
     * Reads an asset as UTF-8 and joins its lines with no separator, since readLine drops line
     * endings. On an I/O error, whatever was read before the failure is returned, possibly "".
     */
    private static String readAssetFile(Context context, String assetname) {
        StringBuilder builder = new StringBuilder();
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;

        try {
            streamReader = new InputStreamReader(context.getAssets().open(assetname), "UTF-8");
            bufferedReader = new BufferedReader(streamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }

            bufferedReader.close();
            streamReader.close();
        } catch (UnsupportedEncodingException e) {
            Log.e(e.toString());
        } catch (IOException e) {
            Log.e(e.toString());
        }

        return builder.toString();
    }

    public String loadConfigJson(Context context) {
        // The stored copy lives in preferences file "dalvadex_config" under key
        // "dalvadex_config_json"; an empty or missing value falls back to the asset.
        String json = DHSPUtils.getInstance(context).getSharedPreferences("dalvadex_config")
                .getString("dalvadex_config_json", "");
        if (TextUtils.isEmpty(json)) {
            json = readAssetFile(context, "dalvadex_config.json");
            Log.d("use:dalvadex_config.json");
        } else {
            Log.d("use:SharedPreferences dalvadex_config_json");
        }

        Log.d("json:" + json);
        return json;
    }

    public static void doNothing() {
    }

    private static ConcurrentHashMap<String, String> buildBaseParams() {
        // ConcurrentHashMap rejects null keys and values, so entries added later must be non-null.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        // Whole seconds since the epoch as a decimal string; for example, 1700000000123 ms becomes
        // "1700000000".
        String now = System.currentTimeMillis() / 1000L + "";
        params.put("unix", now);
        return params;
    }
}
