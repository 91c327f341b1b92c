package com.dh.server;

import android.content.Context;

import com.dalvadex.common.util.ServerUrls;
import com.dh.framework.utils.DHJsonUtils;

import org.json.JSONObject;

/**
 * The server URLs, by key, from the URL table that ServerUrls loads: the JSON stored in the
 * preferences file "dalvadex_config" (key "dalvadex_config_json"), else the asset
 * dalvadex_config.json.
 */
public final class DHUrl {
    private DHUrl() {
    }

    /** The URL of the key; defaultUrl, or "" when it is null, for a key the table lacks. */
    public static String queryUrl(Context context, String key, String defaultUrl) {
        JSONObject table = DHJsonUtils.fromJson(ServerUrls.getInstance().loadConfigJson(context));
        String fallback = defaultUrl == null ? "" : defaultUrl;
        return table == null ? fallback : table.optString(key, fallback);
    }

    public static String queryAddictUrl(Context context) {
        return queryUrl(context, "queryAddictUrl", null);
    }

    public static String accountTypeUrl(Context context) {
        return queryUrl(context, "accountTypeUrl", null);
    }

    public static String antiAddictUrl(Context context) {
        return queryUrl(context, "antiAddictUrl", null);
    }

    public static String linkedInfoUrl(Context context) {
        return queryUrl(context, "linkedInfoUrl", null);
    }

    public static String loginCheckUrl(Context context) {
        return queryUrl(context, "loginCheckUrl", null);
    }

    public static String getRequestOrderUrl(Context context) {
        return queryUrl(context, "requestOrderUrl", null);
    }

    public static String getOrderUrl(Context context) {
        return queryUrl(context, "orderUrl", null);
    }

    public static String getCPOrderUrl(Context context) {
        return queryUrl(context, "cpOrderUrl", null);
    }

    public static String getOverseaPayUrl(Context context) {
        return queryUrl(context, "overseaPayUrl", null);
    }
}
