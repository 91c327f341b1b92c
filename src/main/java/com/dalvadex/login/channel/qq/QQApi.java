/*
 * Drives QQ sign-in and QQ account linking through the Tencent SDK and passes the resulting token
 * to the account server. init reads the app id and channel id from the framework config and
 * creates the shared Tencent instance. login and link both start SDK authorization, and the reply
 * comes back through onActivityResult into uiListener. uiListener stores the token and calls
 * loginCheck, which posts a sign-in request when a login listener is set, or binds the token to
 * the last signed-in account when linking is on. The linking flag, the listeners and mActivity are
 * shared state, and the two HTTP callback classes read them.
 */
package com.dalvadex.login.channel.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.google.gson.JsonObject;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

public class QQApi {
    /**
     * Static and shared by the singleton; it stays null until init finds an app id, and login
     * treats null as a cue to retry init.
     */
    private static Tencent tencent;
    public static String appId;
    /**
     * These three fields are package-private so the HTTP callbacks can read them when a server
     * reply arrives; each login or link call overwrites them.
     */
    LoginListener loginListener;
    LinkListener linkListener;
    Activity mActivity;
    private static QQApi instance = new QQApi();
    /**
     * Sent with both the sign-in and the bind request; init sets it, falling back to 1126 when the
     * config has no qq_channelId.
     */
    private int channelId;

    private QQApi() {

    }

    public static QQApi getInstance() {
        return instance;
    }

    public String sdkVersion() {
        return "3.5.1.lite";
    }

    /**
     * Fetches the profile for the current token and only logs nickname and avatar URL; a missing
     * field ends the logging through the caught exception, and errors and cancels are ignored.
     */
    private void logUserInfo(){
        QQToken qqToken = tencent.getQQToken();
        UserInfo info = new UserInfo(mActivity, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                String nickName = "";
                String figureurl_qq = "";
                JSONObject jb = (JSONObject) o;
                try {
                    nickName = jb.getString("nickname");//昵称
                    figureurl_qq = jb.getString("figureurl_qq_2");//头像url
                    Log.d("昵称:" + nickName);
                    Log.d("头像:" + figureurl_qq);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        });

    }

    private boolean inited = false;

    public boolean isInited() {
        return inited;
    }

    public void init(Activity activity) {
        Log.d("初始化 qq SDK" );
        this.mActivity = activity;

        Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;

        // An empty or absent qq_appId leaves tencent untouched, so a first login fails at once
        // with the not-configured message.
        QQApi.appId = bundle.getString("qq_appId");
        this.channelId = bundle.getInt("qq_channelId", 1126);

        if (DHTextUtils.isEmpty(QQApi.appId)) {
            inited = false;
            Log.d("未配置 QQ SDK 跳过");

            return;
        }

        tencent = Tencent.createInstance(appId, activity);

        inited = true;
    }

    /**
     * Starts authorization only; the outcome arrives later via onActivityResult and uiListener.
     * link passes a null listener here, which also clears loginListener so loginCheck skips the
     * sign-in request.
     */
    public void login(Activity activity, LoginListener listener) {
        this.mActivity = activity;
        this.loginListener = listener;
        if (listener != null) {
            // A sign-in, not a link: an earlier link's binding must not run again.
            linking = false;
        }
        if (tencent == null) {
            init(activity);
            if (tencent == null) {
                // No QQ app id: the sign-in fails at once.
                if (loginListener != null) {
                    loginListener.onLoginFail("未配置 QQ SDK");
                }
                if (linking && linkListener != null) {
                    linkListener.onFail("未配置 QQ SDK");
                }
                return;
            }
        }

        if (!tencent.isQQInstalled(activity)) {
            DHUIHelper.ShowToast(mActivity, "当前设备未安装QQ客户端或者QQ客户端版本过老,请重新安装后再次尝试");
        }

        // Both branches send the same options; a still-valid session is logged out first so the
        // user always authorizes again. Only SENSOR_LANDSCAPE sets the restore-landscape flag, not
        // other landscape modes.
        if (!tencent.isSessionValid()) {
            HashMap<String, Object> map = new HashMap<>();
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                map.put(Constants.KEY_RESTORE_LANDSCAPE, true);
            }
            map.put(Constants.KEY_SCOPE, "all");
            map.put(Constants.KEY_QRCODE, true);

            tencent.login(activity, uiListener, map);
        } else {
            tencent.logout(mActivity);

            HashMap<String, Object> map = new HashMap<>();
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                map.put(Constants.KEY_RESTORE_LANDSCAPE, true);
            }
            map.put(Constants.KEY_SCOPE, "all");
            map.put(Constants.KEY_QRCODE, true);

            tencent.login(activity, uiListener, map);
        }
    }


    /**
     * getString throws on a missing key, which is caught and logged, so loginCheck runs only when
     * all three values are present and non-empty. logUserInfo runs afterwards in every case.
     */
    private IUiListener uiListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject jObj) {
            try {
                String access_token = jObj.getString("access_token");
                String expires_in = jObj.getString("expires_in");
                String openid = jObj.getString("openid");

                if (!DHTextUtils.isEmpty(access_token) && !DHTextUtils.isEmpty(expires_in) && !DHTextUtils.isEmpty(openid)) {
                    tencent.setAccessToken(access_token, expires_in);
                    tencent.setOpenId(openid);

                    loginCheck(access_token, openid);
                }
            } catch (Exception e) {
                new DHException(e).log();
            }

            logUserInfo();
        }
    };


    /**
     * Reuses the sign-in flow with a null login listener so loginCheck takes only the bind branch;
     * linking stays true until a later login call with a listener.
     */
    public void link(Activity activity, LinkListener listener) {
        this.mActivity = activity;
        this.linkListener = listener;
        linking = true;

        login(mActivity, null);
    }

    private String cachedValue;
    private boolean linking = false;


    /**
     * Both branches post the same JSON of access_token and openid with channelId, and both run if
     * loginListener is set while linking is on.
     */
    public void loginCheck(String access_token, String openid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("access_token", access_token);
        jsonObject.addProperty("openid", openid);

        Log.d("qq login info : openid=" + openid);
        if (loginListener != null) {
            AnalysisUtils.getInstance().trackLogin(mActivity, "qq");
            LoginService.getInstance().oauthLogin(mActivity, jsonObject.toString(), this.channelId,new QQLoginCallBack(this,mActivity));
        }

        if (linking && linkListener != null) {

            String lastLoginInfo = LoginService.getLastLoginInfo(mActivity);
            // Without stored last-login info there is no account to bind to, so linking fails.
            if (DHTextUtils.isEmpty(lastLoginInfo)) {
                linkListener.onFail("未登录");
                return;
            }

            // The bind request carries the account id and token of the stored last login.
            LoginReturn loginReturn = DHJsonUtils.fromJson(lastLoginInfo, LoginReturn.class);

            LoginService.getInstance().bindOauthAccount(mActivity, jsonObject.toString(), this.channelId, loginReturn.getAccountid(), loginReturn.getToken(), new QQLinkCallBack(this,mActivity));
        }

    }

    /**
     * The host activity must forward its results here; only these two request codes reach the SDK,
     * which then calls uiListener.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }

    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null or empty JSON reply ends the flow silently: no listener hears of success or
            // failure.
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            Log.d("qq reponse success");
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // During a link loginListener is null, so only linkListener hears the error; onCancel
            // below follows the same routing.
            Log.d("qq operate error: " + e.errorDetail);
            if (loginListener != null) {
                loginListener.onLoginFail(e.errorDetail);
            }
            if (linking && linkListener != null) {
                linkListener.onFail(e.errorDetail);
            }
        }

        @Override
        public void onCancel() {
            Log.d("qq operate cancel");
            if (loginListener != null) {
                loginListener.onLoginCancel();
            }
            if (linking && linkListener != null) {
                linkListener.onCancel();
            }
        }

        @Override
        public void onWarning(int i) {

        }
    }

}
