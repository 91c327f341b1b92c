package com.dh.platform.channel.dhofficialpay;

import android.app.Activity;
import android.text.TextUtils;

import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dh.platform.channel.dhofficialpay.entities.PayInfo;
import com.dh.platform.channel.dhofficialpay.listening.PayListening;
import com.dh.platform.channel.dhofficialpay.utils.StringUtils;
import com.dh.server.DHUrl;

/** The official (dianhun) pay: the order goes to the pay page of the "order_pay" host, shown in the SDK's web window. */
public class DHPaySDKHelper {
    private static final DHPaySDKHelper INSTANCE = new DHPaySDKHelper();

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
        ProtocolWebActivity.jumpToProcotol(activity, payInfo.getProName(), page);
        listening.onPayResult(0, page);
    }
}
