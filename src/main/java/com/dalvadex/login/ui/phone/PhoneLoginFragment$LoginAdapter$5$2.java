package com.dalvadex.login.ui.phone;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dalvadex.login.account.LoginService;

/**
 * Handles the HTTP reply for binding a channel account. The reply goes to LoginService link
 * handling, and a failure reports a fixed message only when a link listener is set.
 */
class PhoneLoginFragment$LoginAdapter$5$2 extends DHHttpCallBack<String> {
    private PhoneLoginFragment$LoginAdapter$5 outer;

    PhoneLoginFragment$LoginAdapter$5$2(PhoneLoginFragment$LoginAdapter$5 outer, Context context, boolean isHttp) {
        super(context, true);
        this.outer = outer;
        onStart();
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        LoginService.getInstance().handleLinkResult(outer.adapter.fragment.mActivity, result, outer.adapter.fragment.linkListener);

    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        if (outer.adapter.fragment.linkListener != null) {
            outer.adapter.fragment.linkListener.onFail("网络异常");
        }
    }
}
