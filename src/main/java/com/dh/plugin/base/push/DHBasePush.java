package com.dh.plugin.base.push;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;

/**
 * The push module as the facade sees it: the push calls plus plug-in calls and the host's events.
 */
public abstract class DHBasePush implements IDHPush {
    public abstract float pluginVersion();

    public abstract void exec(Activity activity, String paramJson, IDHUnionSDKCallback callback);

    public abstract void execExtended(Activity activity, String paramJson, IDHSDKCallback callback);

    public abstract void onResume(Activity activity);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
