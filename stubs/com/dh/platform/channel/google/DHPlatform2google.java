/*
 * Stand-in for the Google channel plug-in (the maker's plug-in over an app store, not rebuilt):
 * its store review opens the store's page for this game, when the device has an app for it.
 */
package com.dh.platform.channel.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;

import org.json.JSONObject;

public final class DHPlatform2google extends IDHPlatformUnion {
    private static final DHPlatform2google INSTANCE = new DHPlatform2google();

    private DHPlatform2google() {
    }

    public static DHPlatform2google getInstance() {
        return INSTANCE;
    }

    @Override
    public void execExtended(Activity activity, String paramJson, IDHSDKCallback callback) {
        JSONObject json = com.dh.framework.utils.DHJsonUtils.fromJson(paramJson);
        if (json == null || !"review".equals(json.optString("event_type"))) {
            super.execExtended(activity, paramJson, callback);
            return;
        }
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (store.resolveActivity(activity.getPackageManager()) == null) {
            answer(callback, 40, 1, "no store app");
            return;
        }
        activity.startActivity(store);
        answer(callback, 40, 0, "review opened");
    }
}
