/*
 * An abstract base that leaves setup, activity-result forwarding, sharing, liking, game invites,
 * rating and version queries to subclasses. It adds overloads that take any Map, so a caller
 * holding some other Map type need not build a HashMap first.
 */
package com.dh.plugin.base.share;

import android.app.Activity;
import android.content.Intent;

import com.dh.callback.IDHSDKCallback;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The share module as the facade sees it. The Map forms copy their argument and hand it to the
 * HashMap forms.
 */
public abstract class DHBaseShare {
    public abstract void init(Activity activity, IDHSDKCallback callback);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void shareLinks(Activity activity, HashMap<String, String> data, IDHSDKCallback callback);

    public abstract void sharePhoto(Activity activity, HashMap<String, Object> data, IDHSDKCallback callback);

    public abstract void shareVideo(Activity activity, HashMap<String, String> data, IDHSDKCallback callback);

    /**
     * IdentityHashMap compares keys by reference, so two entries with equal key text can both be
     * present.
     */
    public abstract void shareMultiMedia(Activity activity, IdentityHashMap<String, String> data, IDHSDKCallback callback);

    public abstract void like(Object object, String objectId, int objectType, IDHSDKCallback callback);

    public abstract void gameInvite(Activity activity, HashMap<String, String> data, IDHSDKCallback callback);

    public abstract void gameInviteBestowal(Activity activity, HashMap<String, String> data, IDHSDKCallback callback);

    public abstract void rate(Activity activity, HashMap<String, String> data);

    public abstract String sdkVersion();

    public abstract float pluginVersion();

    /**
     * Java picks the HashMap overload whenever the argument's static type is HashMap, so this form
     * runs only for other Map types. A null map stays null, and the copy is shallow, so later
     * changes to the caller's map do not reach the share call.
     */
    public void shareLinks(Activity activity, Map<String, String> data, IDHSDKCallback callback) {
        shareLinks(activity, data == null ? null : new HashMap<>(data), callback);
    }

    /**
     * Same dispatch for photo data, whose values are Objects rather than Strings.
     */
    public void sharePhoto(Activity activity, Map<String, Object> data, IDHSDKCallback callback) {
        sharePhoto(activity, data == null ? null : new HashMap<>(data), callback);
    }

    /**
     * Only shareLinks, sharePhoto and gameInvite have a plain-Map form; shareVideo,
     * gameInviteBestowal and rate still need a HashMap.
     */
    public void gameInvite(Activity activity, Map<String, String> data, IDHSDKCallback callback) {
        gameInvite(activity, data == null ? null : new HashMap<>(data), callback);
    }
}
