/*
 * Abstract contract for an account-platform implementation. Each call takes the calling Activity,
 * and the lifecycle hooks let the host Activity hand on its own events.
 */
package com.dalvadex.sdk;

import android.app.Activity;
import android.content.Intent;

import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.SaveListener;
import com.dh.callback.IDHSDKCallback;
import com.dh.platform.channel.dhofficialpay.entities.PayInfo;
import com.dh.platform.channel.dhofficialpay.listening.PayListening;

/** What the SDK's own account platform offers: login, link, pay, save and the activity lifecycle. */
public abstract class BaseDALVADEXPlatform {
    /**
     * Takes the callback that results go to, keyed by the request codes in DALVADEXConst.
     */
    public abstract void setDALVADEXCallback(IDHSDKCallback callback);

    public abstract void init(Activity act);

    public abstract void login(Activity act, LoginListener loginListener);

    public abstract void pay(Activity act, PayListening payListening, PayInfo payInfo);

    public abstract void logout(Activity act);

    public abstract void link(Activity act, LinkListener linkListener);

    /**
     * params is a plain String whose format the implementation defines; the outcome arrives
     * through the SaveListener.
     */
    public abstract void save(Activity act, String params, SaveListener listener);

    public abstract void onCreate(Activity act);

    public abstract void onResume(Activity act);

    public abstract void onDestroy(Activity act);

    /**
     * Carries the host Activity's onActivityResult arguments as received.
     */
    public abstract void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);
}
