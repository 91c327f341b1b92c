/*
 * Front end for sharing that forwards each request to one channel plugin, named by the
 * dh_shareName config entry. Every entry point except rate and pluginVersion first runs prepare,
 * which re-reads the config and resolves and caches the channel. The call is then handed to that
 * channel, and setup failures are reported through the callback when one is given. Link and photo
 * shares are posted to the UI thread, while the other calls run on the caller's thread. Rating
 * goes straight to ShareHelper and needs no channel.
 */
package com.dh.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.plugin.StackPrintUtils;
import com.dh.plugin.base.share.DHBaseShare;
import com.dh.share.helper.ShareHelper;

import java.util.HashMap;
import java.util.IdentityHashMap;

public class DHShare extends DHBaseShare {
    /**
     * Eagerly created shared instance returned by getInstance; the field is public and not final.
     */
    public static DHShare mDHShare = new DHShare();
    private static String channelName = "";
    /**
     * Set on the first successful lookup and never cleared; ensureChannel still checks its class
     * name against the current config name on each call.
     */
    private ShareChannel channel = null;

    public static DHShare getInstance() {
        return mDHShare;
    }

    /**
     * Re-reads the config on every call and overwrites the static channelName. Returns true only
     * when the config is initialised, dh_shareName is non-empty and a matching channel resolves.
     * Otherwise it reports status 1 under requestCode, if there is a callback.
     */
    private boolean prepare(Context activity, int requestCode, IDHSDKCallback dalvadexCallback) {
        DHFramework.DHConfig conf = DHFramework.getInstance().getConf(activity);
        channelName = conf.DATA.getString("dh_shareName");
        if (!isConfigValid(conf, channelName)) {
            if (dalvadexCallback != null) {
                dalvadexCallback.onDALVADEXResult(requestCode, 1, "init params fail");
            }
            return false;
        } else if (ensureChannel(channelName)) {
            return true;
        } else {
            if (dalvadexCallback != null) {
                dalvadexCallback.onDALVADEXResult(requestCode, 1, "operation fail");
            }
            return false;
        }
    }

    /**
     * With dh_shareName "ushare", findChannel loads com.dh.share.channel.ushare.DHShare2ushare,
     * whose class name contains "ushare", so this returns true. If the config later names another
     * channel, the lookup is skipped because channel is already non-null, and the name check
     * fails.
     */
    private boolean ensureChannel(String name) {
        if (this.channel == null) {
            this.channel = ShareHelper.findChannel(name);
        }
        return channel != null && channel.getClass().getName().contains(name);
    }

    private boolean isConfigValid(DHFramework.DHConfig dhConfig, String name) {
        return dhConfig.isInit() && !DHTextUtils.isEmpty(name);
    }


    @Override
    public void init(Activity activity, IDHSDKCallback dalvadexCallback) {
        if (!prepare(activity, DALVADEXConst.REQ_INIT, dalvadexCallback)) {
            return;
        }
        // Reached only after prepare has set channel, so it is non-null here.
        this.channel.init(activity, dalvadexCallback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Request code 0 and a null callback make a failed prepare silent; the result is then
        // dropped without reaching the channel.
        if (!prepare(activity, 0, null)) {
            return;
        }
        this.channel.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void shareLinks(final Activity activity, HashMap<String, String> data, IDHSDKCallback sdkCallback) {
        // The hook returned by StackPrintUtils.callFunc, not sdkCallback, is what prepare and the
        // channel report to.
        final IDHSDKCallback callbackHook = StackPrintUtils.callFunc(sdkCallback, activity, data, sdkCallback);
        if (!prepare(activity, DALVADEXConst.REQ_SHARE, callbackHook)) {
            return;
        }
        Log.d(data.toString());
        // The channel call is posted to the UI thread and runs after this method returns, reading
        // the same data map object then.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.shareLinks(activity, data, callbackHook);
            }
        });
    }

    @Override
    public void sharePhoto(final Activity activity, HashMap<String, Object> data, IDHSDKCallback sdkCallback) {
        final IDHSDKCallback callbackHook = StackPrintUtils.callFunc(sdkCallback, activity, data, sdkCallback);
        if (!prepare(activity, DALVADEXConst.REQ_SHARE, callbackHook)) {
            return;
        }
        Log.d(data.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.sharePhoto(activity, data, callbackHook);
            }
        });
    }

    @Override
    public void shareVideo(Activity activity, HashMap<String, String> data, IDHSDKCallback sdkCallback) {
        final IDHSDKCallback callbackHook = StackPrintUtils.callFunc(sdkCallback, activity, data, sdkCallback);
        if (!prepare(activity, DALVADEXConst.REQ_SHARE, callbackHook)) {
            return;
        }
        Log.d(data.toString());
        // Unlike links and photos, this runs on the calling thread.
        channel.shareVideo(activity, data, callbackHook);
    }

    @Override
    public void shareMultiMedia(Activity activity, IdentityHashMap<String, String> data, IDHSDKCallback sdkCallback) {
        final IDHSDKCallback callbackHook = StackPrintUtils.callFunc(sdkCallback, activity, data, sdkCallback);
        if (!prepare(activity, DALVADEXConst.REQ_SHARE, callbackHook)) {
            return;
        }
        Log.d(data.toString());
        channel.shareMultiMedia(activity, data, callbackHook);
    }

    @Override
    public void like(Object activity, String objectId, int objectType, IDHSDKCallback sdkCallback) {
        final IDHSDKCallback callbackHook = StackPrintUtils.callFunc(sdkCallback, activity, objectId, objectType, sdkCallback);
        // When activity is not a Context, prepare gets null and still reads the config with it.
        if (!prepare(activity instanceof Context ? (Context) activity : null, DALVADEXConst.REQ_SHARE, callbackHook)) {
            return;
        }
        Log.d("objectId:" + objectId + ", objectType:" + objectType);
        channel.like(activity, objectId, objectType, callbackHook);
    }

    @Override
    public void gameInvite(final Activity activity, HashMap<String, String> data, IDHSDKCallback sdkCallback) {
        final IDHSDKCallback callbackHook = StackPrintUtils.callFunc(sdkCallback, activity, data, sdkCallback);
        // Game invites report setup failures under REQ_GAME_INVITE rather than REQ_SHARE.
        if (!prepare(activity, DALVADEXConst.REQ_GAME_INVITE, callbackHook)) {
            return;
        }
        Log.d(data.toString());
        channel.gameInvite(activity, data, callbackHook);
    }

    @Override
    public void gameInviteBestowal(final Activity activity, HashMap<String, String> data, final IDHSDKCallback sdkCallback) {
        final IDHSDKCallback callbackHook = StackPrintUtils.callFunc(sdkCallback, activity, data, sdkCallback);
        if (!prepare(activity, DALVADEXConst.REQ_GAME_INVITE, callbackHook)) {
            return;
        }
        Log.d(data.toString());
        channel.gameInviteBestowal(activity, data, callbackHook);
    }

    @Override
    public void rate(Activity activity, HashMap<String, String> hashMap) {
        // No channel or config check is made; ShareHelper builds and shows the rating dialog
        // directly.
        ShareHelper.rate(activity, hashMap);
    }

    @Override
    public String sdkVersion() {
        // Runs prepare with a null context and no callback; on any failure the fixed "1.0" is
        // returned instead of the channel's version.
        return prepare(null, 0, null) ? channel.sdkVersion() : "1.0";
    }

    @Override
    public float pluginVersion() {
        return 1.34F;
    }
}
