/*
 * Abstract contract for a customer-service channel, which DALVADEXHelper finds by reflection and
 * starts during init. Subclasses implement the HashMap calls, and the Map overload adapts any Map
 * to them.
 */
package com.dh.faq;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The customer-service (FAQ) module as the facade sees it. The Map form copies its argument.
 */
public abstract class BaseFaq {
    public abstract String sdkVersion();

    public abstract void init(Activity activity, IDHSDKCallback callback);

    public abstract void setUid(String uid, HashMap<String, String> info);

    public abstract void showChat(Activity activity);

    public abstract void showFaqs(Activity activity);

    public abstract void showFaqs(Activity activity, HashMap<String, Object> data);

    public abstract void showFaqs(Activity activity, HashMap<String, Object> data, String[] tags);

    public abstract void execExtended(Activity activity, String paramJson, IDHSDKCallback callback);

    public void showFaqs(Activity activity, Map<String, Object> data) {
        // A null map is passed on as null; any other map is copied before the abstract overload
        // receives it.
        showFaqs(activity, data == null ? null : new HashMap<>(data));
    }
}
