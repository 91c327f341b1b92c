/*
 * Runs a repeating heartbeat on the main-loop handler for one login at a time. autoStart cancels
 * any earlier heartbeat, builds the request parameters from the login JSON once, and posts a
 * Runnable that sends one request and then schedules itself again if it is still the active beat.
 * The static beat field, guarded by the class lock, is the single record of which beat is active:
 * stopHeartbeat clears it and removes the pending post, and a run already in progress then sees
 * the change and stops rescheduling.
 */
package com.dh.update;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The anti-addiction heartbeat: while a login that asks for it lasts, reports it to the account
 * server once a minute. An answer that carries a strategy ({code, strategyKey, desc} in its datum)
 * is handed to the callback as (code, strategyKey, desc).
 */
public final class DHHeartbeatManager {
    private static final long PERIOD_MS = 60_000L;
    private static Runnable beat;

    private DHHeartbeatManager() {
    }

    public static synchronized void autoStart(final Activity activity, String loginInfoJson, final IDHSDKCallback callback) {
        stopHeartbeat();
        JSONObject login = DHJsonUtils.fromJson(loginInfoJson);
        // Null or unparseable login JSON leaves no heartbeat running, because the old one was
        // already stopped above.
        if (login == null) {
            return;
        }
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "heartbeat");
        params.put("appid", String.valueOf(DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId")));
        params.put("accountid", login.optString("accountid"));
        params.put("token", login.optString("token"));
        // If the URL table has no "login" entry, queryUrl yields "", and the request goes to the
        // bare path.
        final String url = DHUrl.queryUrl(activity, "login", null) + "/Native/AjaxQuickLoginSDK.ashx";
        beat = new Runnable() {
            @Override
            public void run() {
                final Runnable current = this;
                DHHttpUtils.post(activity, url, params, new DHHttpCallBack<String>() {
                    @Override
                    public void onSuccess(String json) {
                        super.onSuccess(json);
                        JSONObject answer = DHJsonUtils.fromJson(json);
                        JSONObject datum = answer == null ? null : answer.optJSONObject("datum");
                        if (datum != null && datum.has("strategyKey") && callback != null) {
                            callback.onDALVADEXResult(datum.optInt("code"), datum.optInt("strategyKey"), datum.optString("desc"));
                        }
                    }
                });
                // The beat reschedules right after sending, not after the answer, so beats are one
                // period apart however slowly the server replies.
                synchronized (DHHeartbeatManager.class) {
                    if (beat == current) {
                        DHFramework.MAINLOOP_HANDLER.postDelayed(current, PERIOD_MS);
                    }
                }
            }
        };
        DHFramework.MAINLOOP_HANDLER.post(beat);
    }

    public static synchronized void stopHeartbeat() {
        if (beat != null) {
            DHFramework.MAINLOOP_HANDLER.removeCallbacks(beat);
            beat = null;
        }
    }
}
