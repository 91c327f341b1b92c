/*
 * Declares what a push service offers: one-time setup with a callback, starting and stopping
 * delivery, and setting or removing an alias, tags or an account. Only the set operations take a
 * callback for their answer; the delete operations take none.
 */
package com.dh.plugin.base.push;

import android.app.Activity;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;

import java.util.ArrayList;

/**
 * A push service: the push facade, and each push channel behind it.
 */
public interface IDHPush {
    String sdkVersion();

    void init(Activity activity, IDHSDKCallback callback);

    void startPush(Context context);

    void closePush(Context context);

    void setAlias(Context context, String alias, IDHSDKCallback callback);

    void delAlias(Context context, String alias);

    void setTags(Context context, ArrayList<String> tags, IDHSDKCallback callback);

    void delTags(Context context, ArrayList<String> tags);

    void setAccount(Context context, String account, IDHSDKCallback callback);

    void delAccount(Context context, String account);
}
