package com.dh.server;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHTextUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class DHAPI {
    private DHAPI() {
    }

    /**
     * Has the server check a channel's login: posts the channel's login params (cpdata) with the
     * app id and channel id to loginUrl, or to DHUrl.loginCheckUrl when loginUrl is empty.
     */
    public static void loginCheck(Context context, int channelId, String loginParams, String loginUrl, DHHttpCallBack<String> callBack) {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "loginCheck");
        params.put("cpdata", loginParams == null ? "" : loginParams);
        params.put("appid", String.valueOf(DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId")));
        params.put("channel", String.valueOf(channelId));
        String url = DHTextUtils.isEmpty(loginUrl) ? DHUrl.loginCheckUrl(context) : loginUrl;
        DHHttpUtils.post(context, url, params, callBack);
    }
}
