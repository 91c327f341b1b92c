/*
 * Builds client event-log entries. Each instance fixes a page, a button and an extra string when
 * it is created, and the factories fill any they omit with empty strings. Each track method wraps
 * data in a DHLogJson and hands it, with an event name, to DHLogger.d under tag "401". trackPage
 * and trackButton log the instance's fields. trackLogin, trackCode and trackInit log only their
 * arguments.
 */
package com.dh.platform.utils;

import android.app.Activity;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;

/**
 * Page views, button clicks, logins and other steps of the SDK's windows, written to the client
 * event log.
 */
public final class AnalysisUtils {
    private final String page;
    private final String button;
    private final String extra;

    private AnalysisUtils(String page, String button, String extra) {
        this.page = page;
        this.button = button;
        this.extra = extra;
    }

    public static AnalysisUtils getInstance() {
        // All three fields are empty, so only the argument-based track methods log content from
        // this instance.
        return new AnalysisUtils("", "", "");
    }

    public static AnalysisUtils getInstance(String page, String extra) {
        return new AnalysisUtils(page, "", extra);
    }

    public static AnalysisUtils getInstance(String page, String button, String extra) {
        return new AnalysisUtils(page, button, extra);
    }

    public void trackPage(Activity activity) {
        track("000000::SDK_CLIENT_PAGE", DHLogJson.Json().log(page).data("extra", extra));
    }

    public void trackButton(Activity activity) {
        track("000000::SDK_CLIENT_BUTTON", DHLogJson.Json().log(page).data("button", button).data("extra", extra));
    }

    public void trackLogin(Activity activity, String channel) {
        track("000000::SDK_CLIENT_LOGIN_CHANNEL", DHLogJson.Json().log(channel));
    }

    public void trackCode(Activity activity, String code, int result, String msg) {
        // The int result is logged as text; for example, 0 becomes "0".
        track("000000::SDK_CLIENT_CODE", DHLogJson.Json().log(code).data("result", String.valueOf(result)).data("msg", msg));
    }

    public void trackInit(Activity activity, String event, int result, String msg) {
        track("000000::SDK_CLIENT_INIT", DHLogJson.Json().log(event).data("result", String.valueOf(result)).data("msg", msg));
    }

    private static void track(String event, DHLogJson json) {
        DHLogger.d(event, "401", json.toJson());
    }
}
