/*
 * Stand-in for the TapTap channel plug-in (TapTap sign-in and its licence check are an outside
 * service, not rebuilt): its licence check always refuses; a login waits for the TapTap user,
 * played by a test's own calls, to authorise (1, 0, {"openid","access_token"}) or cancel
 * (1, 1, "cancel"); a logout answers nothing; a forced update is counted.
 */
package com.dh.platform.channel.taptap;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class DHPlatform2taptap extends IDHPlatformUnion {
    private static final DHPlatform2taptap INSTANCE = new DHPlatform2taptap();
    private IDHSDKCallback pendingLogin;
    /** How many forced updates the game asked of TapTap. */
    public int forceUpdates;

    private DHPlatform2taptap() {
    }

    public static DHPlatform2taptap getInstance() {
        return INSTANCE;
    }

    @Override
    public void execExtended(Activity activity, String paramJson, IDHSDKCallback callback) {
        JSONObject json = com.dh.framework.utils.DHJsonUtils.fromJson(paramJson);
        String event = json == null ? "" : json.optString("event_type");
        if ("checkLicense".equals(event)) {
            answer(callback, 99, 1, "licence refused");
        } else if ("forceUpdate".equals(event)) {
            forceUpdates++;
            answer(callback, 99, 0, "forceUpdate");
        } else {
            super.execExtended(activity, paramJson, callback);
        }
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        pendingLogin = callback;
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
    }

    /** The TapTap user authorises the waiting login; false when none waits. */
    public boolean authorise(String openid) throws JSONException {
        IDHSDKCallback callback = pendingLogin;
        pendingLogin = null;
        if (callback == null) {
            return false;
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        answer(callback, 1, 0, new JSONObject().put("openid", openid).put("access_token", access).toString());
        return true;
    }

    /** The TapTap user cancels the waiting login; false when none waits. */
    public boolean cancel() {
        IDHSDKCallback callback = pendingLogin;
        pendingLogin = null;
        if (callback == null) {
            return false;
        }
        answer(callback, 1, 1, "cancel");
        return true;
    }
}
