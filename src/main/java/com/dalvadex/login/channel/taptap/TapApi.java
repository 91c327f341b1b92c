/*
 * Bridges the app's login flow to a TapTap platform plugin, which is found by class name and held
 * in a process-wide singleton. login and link store the caller's activity and listener in volatile
 * fields, then start the plugin's login. When REQ_LOGIN arrives, the shared sdkCallback reads
 * those fields. A successful plain login is exchanged through LoginService.oauthLogin, while a
 * link binds the result to the account held in the stored last-login info. A successful REQ_LOGOUT
 * leads to DALVADEXPlatform.doLogout.
 */
package com.dalvadex.login.channel.taptap;

import android.app.Activity;

import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.sdk.DALVADEXPlatform;

public class TapApi {
    private static final String TAG = "DHUnion#taptap";

    /**
     * The instance is created eagerly, and the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final TapApi sInstance = new TapApi();

    private IDHPlatform platform;
    private volatile boolean inited; // 是否已经初始化
    private volatile boolean isLink; // 是否是登录绑定
    private volatile LoginListener loginListener;
    private volatile LinkListener linkListener;
    private Activity mActivity;

    private TapApi() {}

    public IDHPlatform getTaptap() {
        // The plugin is resolved on first use and cached, so later calls reuse the same platform
        // object.
        if (platform == null) {
            platform = (IDHPlatform) DHHookUtils.getClassSingleton("com.dh.platform.channel.taptap.DHPlatform2taptap");
        }
        return platform;
    }

    public static TapApi getInstance() {
        return sInstance;
    }

    public String sdkVersion() {
        return getTaptap().sdkVersion();
    }

    public boolean isInit() {
        return inited;
    }

    /**
     * Returns the same flag as isInit.
     */
    public boolean isInited() {
        return inited;
    }

    public void init(Activity activity) {
        // The flag is set before the plugin's init runs and does not depend on what the callback
        // reports later.
        inited = true;
        mActivity = activity;
        getTaptap().init(activity, sdkCallback);
    }

    /**
     * Sends an extended event whose JSON names the checkLicense type, using the same shared
     * callback.
     */
    public void check(Activity activity) {
        getTaptap().execExtended(activity
                , "{\"event_type\":\"checkLicense\"}"
                , sdkCallback);
    }

    public void logout(Activity activity) {
        getTaptap().logout(activity, sdkCallback);
    }

    public void link(Activity activity, LinkListener linkCallback) {
        // Clearing loginListener makes sdkCallback skip the oauthLogin exchange, so a successful
        // result runs only the bind path.
        isLink = true;
        mActivity = activity;
        linkListener = linkCallback;
        loginListener = null;
        getTaptap().login(activity, sdkCallback);
    }

    public void login(Activity activity, LoginListener loginCallback) {
        // With isLink false and linkListener null, the bind branch in sdkCallback is skipped.
        isLink = false;
        mActivity = activity;
        linkListener = null;
        loginListener = loginCallback;
        getTaptap().login(activity, sdkCallback);
    }

    /**
     * One callback serves init, check, login, link and logout; only REQ_LOGIN and REQ_LOGOUT are
     * acted on, all others are ignored.
     */
    private final IDHSDKCallback sdkCallback = new IDHSDKCallback() {
        @Override
        public void onDALVADEXResult(int event, int code, String msg) {
            Log.d(TAG, "onCallback(" + event + ", " + code + ", " + msg + ")");
            switch (event) {
                case DALVADEXConst.REQ_LOGIN:
                    // A non-zero code (a cancel or a failure) fails the login or the link.
                    if (code != 0) {
                        if (loginListener != null) {
                            loginListener.onLoginFail(msg);
                        }
                        if (isLink && linkListener != null) {
                            linkListener.onFail(msg);
                        }
                        return;
                    }
                    Log.w(TAG, "login success");

                    // The fields are copied to locals so that a later login or link call that
                    // replaces them does not change which activity and listener this pending
                    // request reports to.
                    Activity activity = mActivity;
                    final LoginListener loginCallback = loginListener;
                    if (loginCallback != null) {
                        AnalysisUtils.getInstance().trackLogin(activity, "taptap");
                        // The plugin's msg is passed as the OAuth credential together with the
                        // fixed value 3029, which the bind request below also sends.
                        LoginService.getInstance().oauthLogin(activity, msg, 3029
                                , new DHHttpCallBack<String>(activity, true) {
                            {
                                // The instance initializer runs onStart as soon as the callback
                                // object is built, before LoginService receives it.
                                onStart();
                            }

                            @Override
                            public void onSuccess(String data) {
                                super.onSuccess(data);
                                if (loginCallback != null) {
                                    loginCallback.onLoginSuccess(data);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (loginCallback != null) {
                                    // Failures are reported with a fixed message instead of
                                    // strMsg.
                                    loginCallback.onLoginFail("\u7f51\u7edc\u5f02\u5e38");
                                }
                            }
                        });
                    }

                    final LinkListener linkCallback = linkListener;
                    if (isLink && linkCallback != null) {
                        // Binding needs the account id and token of the previous login, which are
                        // read back from LoginService's stored JSON.
                        String lastInfo = LoginService.getLastLoginInfo(activity);
                        // With no stored info the link stops here, and linkCallback receives
                        // neither onFail nor a result.
                        if (DHTextUtils.isEmpty(lastInfo)) return;

                        LoginReturn loginReturn = DHJsonUtils.fromJson(lastInfo, LoginReturn.class);
                        LoginService.getInstance().bindOauthAccount(activity, msg, 3029
                                , loginReturn.getAccountid(), loginReturn.getToken()
                                , new DHHttpCallBack<String>(activity, true) {
                            {
                                onStart();
                            }

                            @Override
                            public void onSuccess(String data) {
                                super.onSuccess(data);
                                // The raw response goes to LoginService.handleLinkResult together
                                // with linkCallback instead of being reported here.
                                LoginService.getInstance().handleLinkResult(activity, data, linkCallback);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (linkCallback != null) {
                                    linkCallback.onFail("\u7f51\u7edc\u5f02\u5e38");
                                }
                            }
                        });
                    }
                    break;
                case DALVADEXConst.REQ_LOGOUT:
                    // A non-zero logout code returns without notifying any listener.
                    if (code != 0) return;
                    Log.w(TAG, "logout success");
                    // Uses the activity stored by the most recent init, login or link call.
                    DALVADEXPlatform.getInstance().doLogout(mActivity);
                    break;
            }
        }
    };
}
