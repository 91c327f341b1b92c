/*
 * Declares what every platform implementation offers: version, init, login, logout, account
 * linking, payment from a JSON order, the game's user info by type, SKU queries and a JSON-driven
 * extension call. Seven of the nine methods take an IDHSDKCallback.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.ArrayList;

/**
 * A platform: the facade the game calls, and each channel plug-in behind it.
 */
public interface IDHPlatform {
    String sdkVersion();

    void init(Activity activity, IDHSDKCallback callback);

    void login(Activity activity, IDHSDKCallback callback);

    void logout(Activity activity, IDHSDKCallback callback);

    void link(Activity activity, IDHSDKCallback callback);

    void pay(Activity activity, String payJson, IDHSDKCallback callback);

    void setGameUserInfo(Activity activity, String type, String userInfoJson);

    void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback);

    void execExtended(Activity activity, String paramJson, IDHSDKCallback callback);
}
