/*
 * Gives each share channel a default for every share operation, so a concrete channel overrides
 * only what its service can do. All answers go through one helper that skips a null callback, and
 * each answer is delivered synchronously on the calling thread before the method returns.
 * onActivityResult does nothing by default.
 */
package com.dh.share;

import android.app.Activity;
import android.content.Intent;

import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Base of the share channels (com.dh.share.channel.<name>.DHShare2<name>). A channel overrides what
 * it supports; the rest answers failure (share results under REQ_SHARE, invites under
 * REQ_GAME_INVITE).
 */
public abstract class ShareChannel {
    /**
     * The one message text sent with every default failure.
     */
    private static final String UNSUPPORTED = "operation not supported";

    public String sdkVersion() {
        return "1.0";
    }

    /**
     * Answers success at once; the callback is not kept, so a channel that reports later has to
     * store its own reference.
     */
    public void init(Activity activity, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_INIT, 0, "operation ok");
    }

    /**
     * Has no effect, so forwarding activity results to a channel that never started an activity
     * does nothing.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void shareLinks(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_SHARE, 1, UNSUPPORTED);
    }

    public void sharePhoto(Activity activity, HashMap<String, Object> data, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_SHARE, 1, UNSUPPORTED);
    }

    public void shareVideo(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_SHARE, 1, UNSUPPORTED);
    }

    public void shareMultiMedia(Activity activity, IdentityHashMap<String, String> data, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_SHARE, 1, UNSUPPORTED);
    }

    /**
     * like takes no activity and answers under the share request code, like the share calls.
     */
    public void like(Object object, String objectId, int objectType, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_SHARE, 1, UNSUPPORTED);
    }

    public void gameInvite(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_GAME_INVITE, 1, UNSUPPORTED);
    }

    public void gameInviteBestowal(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        answer(callback, DALVADEXConst.REQ_GAME_INVITE, 1, UNSUPPORTED);
    }

    /**
     * A null callback means the caller gets no answer at all, rather than an exception.
     */
    private static void answer(IDHSDKCallback callback, int requestCode, int resultCode, String data) {
        if (callback != null) {
            callback.onDALVADEXResult(requestCode, resultCode, data);
        }
    }
}
