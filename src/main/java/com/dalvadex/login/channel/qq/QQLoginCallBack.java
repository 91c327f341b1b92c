/*
 * HTTP callback for the QQ sign-in request that reads the owning QQApi's login listener at reply
 * time, passing the raw server reply to onLoginSuccess or a network-error message to onLoginFail,
 * and doing nothing when no listener is set.
 */
package com.dalvadex.login.channel.qq;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;

class QQLoginCallBack extends DHHttpCallBack<String> {
    private QQApi owner;

    QQLoginCallBack(QQApi owner, Context context) {
        super(context);
        this.owner=owner;
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        if (owner.loginListener != null) {
            owner.loginListener.onLoginFail("网络异常");
        }
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        if (owner.loginListener != null) {
            owner.loginListener.onLoginSuccess(result);
        }
    }
}
