/*
 * Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt): QQ is installed when the
 * package manager knows com.tencent.mobileqq; login starts QQ's authorisation for a result (REQUEST_LOGIN) on the activity; QQ's answer that reaches
 * onActivityResultData (its JSON in the "key_response" extra) goes to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return token.accessToken != null && token.openId != null;
    }

    public int login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        Intent authorise = new Intent(AUTHORISE).setPackage(QQ)
                .putExtra(Constants.KEY_SCOPE, String.valueOf(params.get(Constants.KEY_SCOPE)));
        activity.startActivityForResult(authorise, Constants.REQUEST_LOGIN);
        return 0;
    }

    private static final String QQ = "com.tencent.mobileqq";

    /** The action of QQ's authorisation window. */
    public static final String AUTHORISE = "com.tencent.mobileqq.action.AUTHORISE";

    public void logout(Context context) {
        token.accessToken = null;
        token.openId = null;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(String.valueOf(data.getStringExtra("key_response"))));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), e.getMessage()));
        }
        return true;
    }
}
