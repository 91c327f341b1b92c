/*
 * HTTP callback for the QQ bind request that reads the owning QQApi's link listener and activity
 * when the reply arrives, reporting a network-error message on failure and handing the server
 * reply to LoginService.handleLinkResult.
 */
package com.dalvadex.login.channel.qq;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dalvadex.login.account.LoginService;

class QQLinkCallBack extends DHHttpCallBack<String> {
    private QQApi owner;

    QQLinkCallBack(QQApi owner, Context context) {
        super(context);
        this.owner=owner;
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        if (owner.linkListener != null) {
            owner.linkListener.onFail("网络异常");
        }
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        LoginService.getInstance().handleLinkResult(owner.mActivity, result, owner.linkListener);
    }
}
