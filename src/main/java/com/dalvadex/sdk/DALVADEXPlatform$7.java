package com.dalvadex.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHUIHelper;
import com.dalvadex.login.common.listener.LinkListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP callback for the bound-channel lookup. Only resultCode 10000 reaches listener.onSuccess,
 * with the datum string; 20001 shows resultInfo as a toast; a network failure reaches
 * listener.onFail. Other codes and parse errors produce no listener call.
 */
class DALVADEXPlatform$7 extends DHHttpCallBack<String> {
    private DALVADEXPlatform platform;
    private final LinkListener listener;
    private final Activity activity;

    DALVADEXPlatform$7(DALVADEXPlatform platform, Context context, LinkListener listener, Activity activity) {
        super(context);
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        listener.onFail(strMsg);
    }

    @Override
    public void onSuccess(String t) {
        super.onSuccess(t);
        if (!TextUtils.isEmpty(t)) {
            try {
                JSONObject rep = new JSONObject(t);
                int code = rep.optInt("resultCode");
                String msg = rep.optString("resultInfo");
                if (code == 10000) {
                    String jsonData = rep.optString("datum");
                    listener.onSuccess(jsonData);
                } else if (code == 20001) {
                    DHUIHelper.ShowToast(activity, msg);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            // An empty body is reported through listener.onFail.
            listener.onFail("接口异常");
        }
    }
}
