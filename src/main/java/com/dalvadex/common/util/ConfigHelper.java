/*
 * Reads login and app settings from the CacheManager string cache and the framework configuration
 * bundle, parsing JSON where a cached value holds it. The public readers catch parse failures and
 * return a fallback instead of throwing: an empty name, the channels parsed so far, captcha
 * required, or an empty regex. The readers share no state beyond the cache. The singleton instance
 * exists only to carry isChannelEnabled, and the other readers are static.
 */
package com.dalvadex.common.util;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置管理类
 * 
 */
public final class ConfigHelper {
    /**
     * Created eagerly; getInstance always hands back this same object.
     */
    private static ConfigHelper INSTANCE = new ConfigHelper();

    private ConfigHelper() {}

    public static ConfigHelper getInstance() {
        return INSTANCE;
    }

    private static boolean isEngEnabled(Context context) {
        // Bundle.getBoolean yields false when the dh_eng key is absent.
        return DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_eng");
    }

    private static String getAppIdString(Context context) {
        // Bundle.getInt yields 0 for a missing key, so an unset app id becomes the string "0".
        return String.valueOf(DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId"));
    }

    private static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static String getAppName() {
        return CacheManager.getString("appName");
    }

    public static String getSecurityName() {
        String name = "";
        try {
            // The cached value must be a JSON object. A missing "name" field gives "", and
            // malformed JSON leaves name as "" through the catch.
            name = new JSONObject(CacheManager.getString("securityAndRoid")).optString("name", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return name;
    }

    public static String[] getOauthChannels() {
        String[] channel = new String[0];

        JSONArray jsonChannel;
        try {
            // Expects a JSON array of channel codes; for example ["a","b"] becomes a two-element
            // array.
            jsonChannel = new JSONArray(CacheManager.getString("oauthValueAndRoid"));
            Log.d("oauthValueAndRoid:" + CacheManager.getString("oauthValueAndRoid"));
            channel = new String[jsonChannel.length()];

            for (int i = 0; i < channel.length; ++i) {
                channel[i] = jsonChannel.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("数据类型异常");
            // If parsing fails inside the loop, the array is already sized, so the slots after the
            // failure stay null.
            return channel;
        }

        // The bracketed text is built only for the log line. For {"a","b"} it is "[a,b,", and the
        // trailing comma is dropped before "]" is added.
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        for (String aChannel : channel) {
            buf.append(aChannel);
            buf.append(",");
        }

        buf.deleteCharAt(buf.length() - 1);
        buf.append("]");
        Log.d("登录类型 : " + buf.toString());
        return channel;
    }

    public final boolean isChannelEnabled(Context context, String code) {
        String[] channels = getOauthChannels();
        // Uses an exact, case-sensitive match against the cached list; the context argument is not
        // read.
        return Arrays.asList(channels).contains(code);
    }

    /**
     * Captcha defaults to required; a user is exempt only when the cached whitelist names them
     * exactly.
     */
    public static boolean isCaptchaRequired(String username) {
        boolean result = true;

        try {
            String content = CacheManager.getString("captchaWhitelist").trim();
            // The whitelist may be a JSON array or a plain comma list. For "a, b", splitting and
            // trimming lets "b" match. An empty string fits neither branch, so captcha stays
            // required.
            if (content.startsWith("[") && content.endsWith("]")) {
                JSONArray jsonArray = new JSONArray(content);
                int len = jsonArray.length();

                for (int i = 0; i < len; ++i) {
                    String temp = jsonArray.optString(i);
                    if (temp.equals(username)) {
                        result = false;
                        break;
                    }
                }
            } else if (content.length() > 0) {
                String[] arr = content.split(",");

                for (String temp : arr) {
                    if (temp.trim().equals(username)) {
                        result = false;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception, including one from a missing cache value, keeps the default of true.
            e.printStackTrace();
        }

        return result;
    }

    // 获取手机号校验正则
    public static String getPhoneRegex() {
        String phoneRegex = null;

        try {
            // optString returns "" when phone_regrex is absent, so this path yields "" rather than
            // null.
            JSONObject jsonObject = new JSONObject(CacheManager.getString("common"));
            Log.d("使用手机号正则 : " + jsonObject.optString("phone_regrex"));
            phoneRegex = jsonObject.optString("phone_regrex");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("为获取到手机号正则");
            phoneRegex = "";
        }

        return phoneRegex;
    }
}
