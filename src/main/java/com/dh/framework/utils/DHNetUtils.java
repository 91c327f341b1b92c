package com.dh.framework.utils;

import android.net.Uri;
import android.webkit.WebView;

import com.dalvadex.common.util.ServerUrls;

import org.json.JSONObject;

/** Network helpers of the SDK's pages. */
public final class DHNetUtils {
    private DHNetUtils() {
    }

    /**
     * Loads a page that failed on the spare host the URL table names for its host (its
     * "spareHosts" object, host to spare host), keeping the port, path and query. Without a spare
     * host the page keeps its error.
     */
    public static void loadSpareUrl(WebView view, String failingUrl) {
        if (view == null || failingUrl == null) {
            return;
        }
        Uri uri = Uri.parse(failingUrl);
        JSONObject table = DHJsonUtils.fromJson(ServerUrls.getInstance().loadConfigJson(view.getContext()));
        JSONObject spareHosts = table == null ? null : table.optJSONObject("spareHosts");
        String spare = spareHosts == null || uri.getHost() == null ? "" : spareHosts.optString(uri.getHost());
        if (spare.isEmpty()) {
            return;
        }
        String authority = uri.getPort() == -1 ? spare : spare + ":" + uri.getPort();
        view.loadUrl(uri.buildUpon().encodedAuthority(authority).build().toString());
    }
}
