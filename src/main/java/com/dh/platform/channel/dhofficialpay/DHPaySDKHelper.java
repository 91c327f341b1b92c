package com.dh.platform.channel.dhofficialpay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dh.platform.channel.dhofficialpay.entities.PayInfo;
import com.dh.platform.channel.dhofficialpay.listening.PayListening;
import com.dh.platform.channel.dhofficialpay.utils.StringUtils;
import com.dh.server.DHUrl;

/**
 * The official (dianhun) pay: the order goes to the pay page of the "order_pay" host, shown in the
 * SDK's web window. The listener hears once, when the page ends: 0 when it returned from paying,
 * 1 when it was cancelled or closed.
 */
public class DHPaySDKHelper {
    private static final DHPaySDKHelper INSTANCE = new DHPaySDKHelper();
    private PayListening pending;

    public static DHPaySDKHelper getInstance() {
        return INSTANCE;
    }

    public void OpenPay(Activity activity, PayListening listening, PayInfo payInfo) {
        String url = DHUrl.queryUrl(activity, "order_pay", null);
        if (TextUtils.isEmpty(url)) {
            listening.onPayResult(1, "no order_pay url");
            return;
        }
        String page = url + "?" + StringUtils.PayinfoToParamsUrlString(payInfo);
        pending = listening;
        ProtocolWebActivity.jumpToProtocol(activity, payInfo.getProName(), page);
    }

    /**
     * A URL the pay window goes to: a return or cancel address of the server ends the pay.
     * Returns true when it did, and the window is to close.
     */
    public boolean onPageUrl(Context context, String url) {
        if (pending == null || url == null) {
            return false;
        }
        String webviewCallback = ServerUrls.getWebviewPayCallback();
        if (url.startsWith(ServerUrls.getPaySuccessCallbackUrl(context)) || url.startsWith(ServerUrls.getAlipayCallbackUrl(context))
                || url.startsWith(ServerUrls.getApiPayBackUrl(context))
                || (!TextUtils.isEmpty(webviewCallback) && url.startsWith(webviewCallback))) {
            end(0, "returned");
            return true;
        }
        if (url.startsWith(ServerUrls.getApiPayCancelUrl(context))) {
            end(1, "cancel");
            return true;
        }
        return false;
    }

    /** The pay window was closed before the page ended: the pay is cancelled. */
    public void onPageClosed() {
        end(1, "cancel");
    }

    private void end(int code, String msg) {
        PayListening listening = pending;
        pending = null;
        if (listening != null) {
            listening.onPayResult(code, msg);
        }
    }
}
