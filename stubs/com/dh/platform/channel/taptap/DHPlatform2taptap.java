/*
 * Stand-in for the TapTap channel plug-in (TapTap sign-in and its licence check are an outside
 * service): it starts, and its licence check always refuses. Login comes with the sign-in work.
 */
package com.dh.platform.channel.taptap;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;

import org.json.JSONObject;

public final class DHPlatform2taptap extends IDHPlatformUnion {
    private static final DHPlatform2taptap INSTANCE = new DHPlatform2taptap();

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
        } else {
            super.execExtended(activity, paramJson, callback);
        }
    }
}
