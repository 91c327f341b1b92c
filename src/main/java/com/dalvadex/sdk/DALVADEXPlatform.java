/*
 * Singleton that runs the SDK's login, logout, payment, account binding and activity lifecycle
 * hooks on top of LoginService and several third-party login APIs. init sets up the login service
 * and login APIs once per process, then loads each extra configured channel from a class name
 * built from its channel name and keeps it in channelMap. login may show a notice dialog first,
 * then doLogin chooses between validating the cached token, guest login or the phone login page.
 * Results reach the caller's loginListener either directly or through a wrapper that clears
 * loggedOut and can re-verify the token. The static flags initialized and loggedOut persist across
 * calls, and login must run before doLogin and the nested HTTP callbacks, which read the stored
 * listener.
 */
package com.dalvadex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhofficialpay.DHPaySDKHelper;
import com.dh.platform.channel.dhofficialpay.entities.PayInfo;
import com.dh.platform.channel.dhofficialpay.listening.PayListening;
import com.dh.platform.entities.AccountBean;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dalvadex.common.util.ConfigHelper;
import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.login.account.AntiAddictionManager;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.channel.qq.QQApi;
import com.dalvadex.login.channel.shanyan.ShanyanApi;
import com.dalvadex.login.channel.taptap.TapApi;
import com.dalvadex.login.channel.wechat.WechatApi;
import com.dalvadex.login.common.db.UserInfoStore;
import com.dalvadex.login.common.db.entities.UserInfo;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.common.listener.SaveListener;
import com.dalvadex.login.dialog.UnderageTipsDialog;
import com.dalvadex.login.dialog.WelcomeDialog;
import com.dalvadex.login.ui.phone.PhoneLoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 具体平台实现类
 */
public class DALVADEXPlatform extends BaseDALVADEXPlatform {
    /**
     * Created eagerly and reached only through getInstance, because the constructor is private.
     */
    private static DALVADEXPlatform instance = new DALVADEXPlatform();
    /**
     * Static, so the setup in init runs once per process; later init calls only run check and
     * replace mActivity.
     */
    private static boolean initialized = false;
    /**
     * When true at the moment doLogin's wrapper sees a login success, the result is validated
     * again through verifyAccount instead of being passed on. doLogin resets it to false at the
     * start of each attempt.
     */
    public boolean checkToken;
    /**
     * Stays false until the Shanyan init callback reports success; showLoginPage opens quick login
     * only when it is true.
     */
    private boolean shanyanInited;
    /**
     * Channel name to plugin instance, filled in init; the containsKey check keeps a channel from
     * being created or initialised twice.
     */
    private HashMap<String, IDHPlatform> channelMap = new HashMap<String, IDHPlatform>();
    /**
     * Channels served by built-in code; they are subtracted from the configured list so only the
     * remaining names are loaded as plugins.
     */
    private List<String> oldLoginChannels = new ArrayList<String>(Arrays.asList("guest", "dianhun", "account", "qq", "wechat", "taptap", "flashlogin", "phone"));
    private List<String> otherNewLoginChannels = new ArrayList<String>();
    /**
     * Static flag set by logout, by a failed login through the wrapper and by guest result 11007,
     * and cleared by a wrapped login success. While true, doLogin skips token login and opens the
     * login page.
     */
    static boolean loggedOut = false;
    Activity mActivity;
    public IDHSDKCallback mDalvadexCallback;
    /**
     * The caller's listener, stored by login. doLogin, guestLogin and the callbacks dereference it
     * without a null check, so login must have been called first.
     */
    LoginListener loginListener;

    private DALVADEXPlatform() {
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void setDALVADEXCallback(IDHSDKCallback callback) {
        this.mDalvadexCallback = callback;
    }


    public static DALVADEXPlatform getInstance() {
        return instance;
    }

    @Override
    public void init(Activity act) {
        // Runs on every call, including repeated ones, because it comes before the initialized
        // guard.
        check(act);
        mActivity = act;
        //防重复
        if (initialized) {
            return;
        }

        // Shanyan and TapTap are initialised only when ConfigHelper enables their channel, while
        // QQ and WeChat are always initialised.
        LoginService.getInstance().init(act);
        AnalysisUtils.getInstance("", "", "").trackInit(act, "init_launch", 0, "");
        if (ConfigHelper.getInstance().isChannelEnabled(act, "flashlogin")) {
            DHLogger.d("430036::SDK_CLIENT_SHANYAN_INIT", "401", DHLogJson.Json().log("闪验初始化开始").toJson());

            ShanyanApi.getInstance().init(act, new MessageListener() {
                @Override
                public void onSuccess(int code, String msg) {
                    shanyanInited = true;
                    DHLogger.d("430037::SDK_CLIENT_SHANYAN_INIT_SUC", "401", DHLogJson.Json().log("闪验初始化成功").toJson());
                }

                @Override
                public void onFail(String errmsg) {
                    shanyanInited = false;
                    DHLogger.e("430038::SDK_CLIENT_SHANYAN_INIT_FAIL", "401", DHLogJson.Json().log("msg:" + errmsg).data("error_msg",errmsg).toJson());
                }
            });
        }
        QQApi.getInstance().init(act);
        WechatApi.getInstance().init(act);
        if (ConfigHelper.getInstance().isChannelEnabled(act, "taptap")) {
            TapApi.getInstance().init(act);
        }
        //以下初始化平台
        String[] allLoginChannel = ConfigHelper.getOauthChannels();
        // Example: if the configured channels are guest, qq and foo, removeAll leaves only foo,
        // and the class looked up is com.dh.platform.channel.foo.DHPlatform2foo.
        otherNewLoginChannels = new ArrayList<String>(Arrays.asList(allLoginChannel));
        otherNewLoginChannels.removeAll(oldLoginChannels);
        Log.d("排除老登录方式后，包含新登录方式个数：" + otherNewLoginChannels.size());
        for (int i = 0; i < otherNewLoginChannels.size(); i++) {
            String platformName = otherNewLoginChannels.get(i);
            Log.d("排除老登录方式后，包含新登录：" + platformName);
            if (!channelMap.containsKey(platformName)) {
                IDHPlatform platform = (IDHPlatform) DHHookUtils.getClassSingleton("com.dh.platform.channel." + platformName + ".DHPlatform2" + platformName);
                // A null lookup skips the channel without recording it, so getChannelImplByName
                // later returns null for that name.
                if (platform != null) {
                    channelMap.put(platformName, platform);
                    // The channel gets mDalvadexCallback as it is at this moment, so setDALVADEXCallback
                    // has to be called before init for the channel to receive it.
                    platform.init(act, mDalvadexCallback);
                    Log.d("初始化" + platformName);
                }
            }
        }
        // Set only after every channel has been tried, so an exception thrown earlier in init
        // leaves it false.
        initialized = true;
    }

    /**
     * Repeats init's channel loading without the initialized guard; names already in channelMap
     * are skipped, so only channels that are new or were not found before get created.
     */
    private void initChannels(Activity act) {
        String[] allLoginChannel = ConfigHelper.getOauthChannels();
        otherNewLoginChannels = new ArrayList<String>(Arrays.asList(allLoginChannel));
        otherNewLoginChannels.removeAll(oldLoginChannels);
        Log.d("排除老登录方式后，包含新登录方式个数：" + otherNewLoginChannels.size());
        for (int i = 0; i < otherNewLoginChannels.size(); i++) {
            String platformName = otherNewLoginChannels.get(i);
            Log.d("排除老登录方式后，包含新登录：" + platformName);
            if (!channelMap.containsKey(platformName)) {
                IDHPlatform platform = (IDHPlatform) DHHookUtils.getClassSingleton("com.dh.platform.channel." + platformName + ".DHPlatform2" + platformName);
                if (platform != null) {
                    channelMap.put(platformName, platform);
                    platform.init(act, mDalvadexCallback);
                    Log.d("初始化" + platformName);
                }
            }
        }
    }

    /**
     * Delegates to TapApi on every init call, whether or not the TapTap channel is enabled.
     */
    public void check(Activity act) {
        TapApi.getInstance().check(act);
    }


    /**
     * Returns the live list, which init replaces; it stays empty until init has run.
     */
    public List<String> getOtherNewLoginChannels() {
        return otherNewLoginChannels;
    }

    /**
     * Null for names never configured, for built-in channels and for plugins whose class lookup
     * returned null.
     */
    public IDHPlatform getChannelImplByName(String name) {
        if (channelMap.containsKey(name)) {
            return channelMap.get(name);
        }
        return null;
    }

    public void doLogin(final Activity act) {
        // Reads the field listener, so a closed login is reported to the caller before any state
        // changes.
        if (!ServerUrls.isLoginOpen()) {
            loginListener.onLoginFail("当前游戏未开放登录");
            return;
        }
        // Cleared so that only a later true value set during this attempt makes the wrapper
        // re-verify the token.
        checkToken = false;
        boolean autoLogin = false;
        final DALVADEXPlatform platform = this;
        // This local wrapper shadows the field and forwards to platform.loginListener. Only
        // showLoginPage receives it; token login and guest login report to the field listener
        // directly, so their outcomes do not change loggedOut through here.
        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogoutSuccess() {
                Log.d("DALVADEXPlatform doLogin onLogoutSuccess");
                platform.loginListener.onLogoutSuccess();
            }

            @Override
            public void onLoginSuccess(String result) {
                Log.d("DALVADEXPlatform doLogin onLoginSuccess");
                loggedOut = false;
                // A non-empty destroyedAccount cache entry is overwritten with "false", so
                // showLoginPage's check for "true" no longer matches after a successful login.
                String destroyedAccount = CacheManager.getString("destroyedAccount");
                if (!destroyedAccount.equals("")) {
                    CacheManager.put("destroyedAccount", "false");
                }
                if (platform.checkToken) {
                    platform.checkToken = false;
                    platform.verifyAccount(DHJsonUtils.fromJson(result, LoginReturn.class), false);
                } else {
                    platform.loginListener.onLoginSuccess(result);
                }
            }

            @Override
            public void onLoginFail(String errorMsg) {
                Log.d("DALVADEXPlatform doLogin onLoginFail");
                loggedOut = true;
                platform.loginListener.onLoginFail(errorMsg);
            }

            @Override
            public void onLoginCancel() {
                Log.d("DALVADEXPlatform doLogin onLoginCancel");
                platform.loginListener.onLoginCancel();
            }
        };
        // Order of choice: after a logout, the login page; otherwise the cached token; if no token
        // exists, guest login or the login page depending on ServerUrls.isGuestFirstLogin.
        if (loggedOut) {
            showLoginPage(loginListener);
        } else {
            autoLogin = tryLocalLogin();
            if (!autoLogin) {
                DHLogger.d("430027::SDK_CLIENT_LOGIN_BY_NO_TOKEN", "401", DHLogJson.Json().log("非token登录").toJson());
                if (ServerUrls.isGuestFirstLogin()) {
                    guestLogin();
                } else {
                    showLoginPage(loginListener);
                }
            }
        }
    }

    public void doLogout(Activity act) {
        // Makes the next doLogin open the login page instead of reusing the cached token.
        loggedOut = true;
        Log.d("doLogout");
        AntiAddictionManager.stopHeartbeat();
        // The callback is skipped if login has never stored a listener.
        if (loginListener != null) {
            loginListener.onLogoutSuccess();
        }
    }

    @Override
    public void login(Activity act, LoginListener loginListener) {
        mActivity = act;
        // Replaces any earlier listener, and later callbacks that read the field report to this
        // one.
        this.loginListener = loginListener;
        Log.d("login mLoginListener:" + this.loginListener.toString());
        // With no notice URL, login proceeds at once; otherwise doLogin runs only from the
        // dialog's onSuccess.
        if (TextUtils.isEmpty(ServerUrls.getNoticeUrl(mActivity))) {
            doLogin(mActivity);
        } else {
            UnderageTipsDialog dialogFragment = UnderageTipsDialog.newInstance(ServerUrls.getNoticeUrl(mActivity));
            dialogFragment.setDialogCallBack(new UnderageTipsDialog.DialogCallBack() {
                @Override
                public void onSuccess() {
                    doLogin(mActivity);
                }
            });
            dialogFragment.showDialog(mActivity, "UnderageTipsDialog");
        }
    }


    @Override
    public void pay(Activity act, PayListening dalvadexPayCallback, PayInfo payInfo) {
        mActivity = act;
        // The activity is stored, then payment is handed entirely to DHPaySDKHelper with the
        // caller's listener.
        DHPaySDKHelper.getInstance().OpenPay(act, dalvadexPayCallback, payInfo);
    }

    @Override
    public void logout(Activity act) {
        // The local logout and the listener notification happen first; TapTap logout follows only
        // when its API was initialised.
        doLogout(act);
        if (TapApi.getInstance().isInited()) {
            TapApi.getInstance().logout(act);
        }
    }

    // 获取本地登录信息
    private static LoginReturn getLocalLoginReturn(Activity act) {
        // Returns null when no last-login text is stored; otherwise the stored JSON is parsed into
        // a LoginReturn.
        String lastLoginInfo = LoginService.getLastLoginInfo(act);
        if (DHTextUtils.isEmpty(lastLoginInfo)) {
            return null;
        } else {
            return DHJsonUtils.fromJson(lastLoginInfo, LoginReturn.class);
        }
    }

    private void verifyFromJson(String jsonStr) {
        // Parses a login JSON string and validates it as a manual login, so no welcome dialog
        // appears.
        verifyAccount(DHJsonUtils.fromJson(jsonStr, LoginReturn.class), false);
    }

    // 校验token，向服务器发起登录
    private void verifyAccount(final LoginReturn loginReturn, final boolean isAutoLogin) {
        Log.d("verify account: " + loginReturn.getShowAccount());
        // Captures the listener now, so a later login call that replaces the field does not
        // redirect this result.
        final LoginListener listener = loginListener;
        // The cancelable flag is the inverse of isAutoLogin, and isAutoLogin also makes
        // ValidateTokenCallBack show the welcome dialog on success.
        LoginService.getInstance().validateToken(mActivity, loginReturn.getAccountid(), loginReturn.getToken(),
                new ValidateTokenCallBack(this, mActivity, !isAutoLogin, listener, loginReturn, isAutoLogin));
    }

    // 尝试本地登录
    private boolean tryLocalLogin() {
        Log.d("localLogin");
        LoginReturn loginReturn = getLocalLoginReturn(mActivity);
        // A cached entry without a timestamp counts as no token. A true return means validation
        // has started, not that it succeeded.
        if (loginReturn == null || DHTextUtils.isEmpty(loginReturn.getTimestamp())) {
            return false;
        } else {
            DHLogger.d("430026::SDK_CLIENT_LOGIN_BY_TOKEN", "401", DHLogJson.Json().log("token登录").toJson());
            verifyAccount(loginReturn, true);
            return true;
        }
    }

    private void guestLogin() {
        // The response goes to GuestLoginCallBack, which reports to the field listener, not
        // doLogin's wrapper.
        Log.d("guestLogin mLoginListener:" + loginListener.toString());
        AnalysisUtils.getInstance().trackLogin(mActivity, "guest");
        LoginService.getInstance().mobileUserLogin(mActivity, new GuestLoginCallBack(this, mActivity));
    }

    private void showLoginPage(final LoginListener loginListener) {
        List<UserInfo> userInfoList = UserInfoStore.getInstance().getAllUsers(mActivity);
        // The first branch covers zero stored users, or exactly one user after a logout; two or
        // more users, or one user while still logged in, go to PhoneLoginActivity.login with true.
        if (userInfoList == null || userInfoList.size() == 0 || (userInfoList.size() == 1 && loggedOut)) {
            Log.d("size:" + (userInfoList == null ? 0 : userInfoList.size()) + ",isInitShanyan:" + shanyanInited);
            // When Shanyan is ready, quick login is used regardless of the stored user count in
            // this branch.
            if (shanyanInited) {
                PhoneLoginActivity.quickLogin(mActivity, loginListener);
            } else {
                int size = userInfoList == null ? 0 : userInfoList.size();
                // Reached only with exactly one user and loggedOut true. Example: the cache holds
                // "false", so login gets true; only the cache value "true" makes it false.
                if (size == 1) {
                    Log.d("历史登录");
                    String cacheResult = CacheManager.getString("destroyedAccount");
                    boolean destroyAccount = "true".equals(cacheResult);
                    Log.d("check destroyAccount cache: " + destroyAccount);
                    if (destroyAccount) {
                        Log.d("注销账号首次登录");
                        PhoneLoginActivity.login(mActivity, false, loginListener);
                    } else {
                        PhoneLoginActivity.login(mActivity, true, loginListener);
                    }
                } else {
                    // Reached with no stored users and Shanyan not ready.
                    Log.d("列表登录");
                    PhoneLoginActivity.login(mActivity, false, loginListener);
                }
            }
        } else {
            //历史登录
            Log.d("历史账号登录");
            PhoneLoginActivity.login(mActivity, true, loginListener);
        }
    }

    @Override
    public void link(Activity act, final LinkListener linkListener) {
        // Reads the cached login through mActivity, not act; binding is allowed only for a guest
        // account.
        LoginReturn loginReturn = getLocalLoginReturn(mActivity);
        if (loginReturn == null) {
            Log.d("未登录无法绑定");
            DHUIHelper.ShowToast(act, "无法绑定");
            return;
        } else if (!loginReturn.isGuest()) {
            Log.d("当前账号不是游客账号无法绑定");
            DHUIHelper.ShowToast(act, "当前账号不是游客账号无法绑定");
            return;
        }
        final Activity activity = mActivity;
        final DALVADEXPlatform platform = this;
        // Receives the server's bound-channel list and opens the bind page with it. A failure or
        // cancel of this lookup is passed on to linkListener.
        LinkListener bindListener = new LinkListener() {
            @Override
            public void onSuccess(String data) {
                // Stays empty when data is empty or the literal "null"; if parsing fails partway,
                // the entries read so far are kept and the bind page still opens.
                ArrayList<AccountBean> boundChannels = new ArrayList<AccountBean>();
                if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                    try {
                        JSONArray dataArray = new JSONArray(data);
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject d = dataArray.getJSONObject(i);
                            AccountBean ac = new AccountBean();
                            // optString yields an empty string for any missing key, so entries are
                            // added even without account, accountid or channel.
                            ac.account = d.optString("account");
                            ac.accountid = d.optString("accountid");
                            ac.channel = d.optString("channel");
                            boundChannels.add(ac);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.d("loginData:" + data);
                Log.d("accountId:" + loginReturn.getAccountid());

                // The bind page gets the guest id, token and already-bound channels; each of its
                // outcomes is forwarded to linkListener when it is not null.
                PhoneLoginActivity.link(platform.mActivity, loginReturn.getAccountid(), loginReturn.getToken(), boundChannels, new LinkListener() {
                    @Override
                    public void onSuccess(String data) {
                        if (linkListener != null) {
                            linkListener.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFail(String errMsg) {
                        if (linkListener != null) {
                            linkListener.onFail(errMsg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (linkListener != null) {
                            linkListener.onCancel();
                        }
                    }
                });
            }

            @Override
            public void onFail(String errMsg) {
                if (linkListener != null) {
                    linkListener.onFail(errMsg);
                }
            }

            @Override
            public void onCancel() {
                if (linkListener != null) {
                    linkListener.onCancel();
                }
            }
        };
        if (loginReturn != null) {
            // Since bindListener is the target, only a resultCode 10000 response opens the bind
            // page.
            BindChannelCallBack callBack = new BindChannelCallBack(this, mActivity, bindListener, activity);
            // POST to the login server's quick-login handler with action getbindchannel, the app
            // id and the guest's id and token.
            String url = ServerUrls.getLoginUrl(activity) + "/Native/AjaxQuickLoginSDK.ashx";
            ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
            params.put("action", "getbindchannel");
            params.put("appid", "" + LoginService.getAppId(activity));
            params.put("guestid", loginReturn.getAccountid());
            params.put("token", loginReturn.getToken());
            DHHttpUtils.post(activity, url, params, callBack);
        }
    }

    /**
     * Same binding lookup, made through LoginService.getBindChannel. Nothing happens when loginReturn is
     * null.
     */
    private void linkAccount(final Activity act, LoginReturn loginReturn, final LinkListener linkListener) {
        // Unlike link, there is no guest check, and the callback feeds linkListener directly, so
        // the caller receives the raw datum string instead of the bind page opening.
        if (loginReturn != null) {
            LoginService.getInstance().getBindChannel(act, loginReturn.getAccountid(), loginReturn.getToken(),
                    new BindChannelCallBack(this, mActivity, linkListener, act));
        }
    }

    /**
     * 保存用户信息
     */
    @Override
    public void save(Activity act, String params, SaveListener listener) {
        try {
            // Any failure, including malformed params JSON, is reported through listener.onFailure
            // with the exception message.
            JSONObject paramJson = new JSONObject(params);
            String accountId = paramJson.optString("accountId");
            // The stored user for accountId is deleted before completeLink runs; a missing
            // accountId key passes an empty string.
            UserInfoStore.getInstance().deleteUser(act, accountId);
            String accountObj = paramJson.optString("accountObj");
            LoginService.getInstance().completeLink(act, accountObj, listener);
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onFailure(e.getMessage());
        }
    }

    @Override
    public void onCreate(Activity act) {
        Log.d("DALVADEX onCreate");
    }

    @Override
    public void onResume(Activity act) {
        Log.d("DALVADEX onResume");
        // LoginService is re-initialised with the resumed activity each time.
        LoginService.getInstance().init(act);
    }

    @Override
    public void onDestroy(Activity act) {
        Log.d("DALVADEX onDestroy");
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        Log.d("DALVADEX onActivityResult");
        // Only QQ gets activity results, and only after its API was initialised.
        if (QQApi.getInstance().isInited()) {
            QQApi.getInstance().onActivityResult(act, requestCode, resultCode, data);
        }
    }

    /**
     * HTTP callback for token validation: it may rewrite the response, then lets
     * LoginService.handleLoginResult decide the outcome, forwarding each result to the captured
     * listener.
     */
    private static class ValidateTokenCallBack extends DHHttpCallBack<String> {

        private DALVADEXPlatform platform;
        private final LoginListener listener;
        private final LoginReturn loginReturn;
        private final boolean isAutoLogin;

        ValidateTokenCallBack(DALVADEXPlatform platform, Context context, boolean cancelable, LoginListener listener, LoginReturn loginReturn, boolean isAutoLogin) {
            super(context, cancelable);
            this.platform = platform;
            this.listener = listener;
            this.loginReturn = loginReturn;
            this.isAutoLogin = isAutoLogin;
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // Every transport failure reaches the listener as the same network-error message,
            // whatever errorNo or strMsg say.
            listener.onLoginFail("网络异常");
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                JSONObject ret = new JSONObject(t);
                int resultCode = ret.optInt("resultCode");
                // For resultCode 11006 the datum field is replaced by the cached account id before
                // handling; other codes, and text that is not JSON, are passed on unchanged.
                if (resultCode == 11006) {
                    ret.remove("datum");
                    ret.put("datum", loginReturn.getAccountid());
                    t = ret.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LoginService.getInstance().handleLoginResult(platform.mActivity, t, new LoginListener() {
                @Override
                public void onLogoutSuccess() {
                    listener.onLogoutSuccess();
                }

                @Override
                public void onLoginCancel() {
                    listener.onLoginCancel();
                }

                @Override
                public void onLoginFail(String errorMsg) {
                    listener.onLoginFail(errorMsg);
                }

                @Override
                public void onLoginSuccess(String result) {
                    // The welcome dialog with the cached display account is shown only for token
                    // auto-login, before the caller is told of success.
                    if (isAutoLogin) {
                        WelcomeDialog.newInstance(loginReturn.getShowAccount(), "").showDialog(platform.mActivity, "autoLogin");
                    }
                    listener.onLoginSuccess(result);
                }
            });
        }
    }

    /**
     * HTTP callback for guest login that reports to the platform's stored listener.
     */
    private static class GuestLoginCallBack extends DHHttpCallBack<String> {

        private DALVADEXPlatform platform;

        GuestLoginCallBack(DALVADEXPlatform platform, Context context) {
            super(context);
            this.platform = platform;
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            platform.loginListener.onLoginFail("网络异常");
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                JSONObject jsonObject = new JSONObject(t);
                int resultCode = jsonObject.optInt("resultCode");
                // Code 11007 marks the session logged out and restarts doLogin, which then opens
                // the login page; the same response is still passed to handleLoginResult
                // afterwards.
                if (resultCode == 11007) {
                    DALVADEXPlatform.loggedOut = true;
                    platform.doLogin(platform.mActivity);
                }
                LoginService.getInstance().handleLoginResult(platform.mActivity, t, platform.loginListener);
            } catch (JSONException e) {
                e.printStackTrace();
                // A response that is not JSON becomes a login failure with a data-error message.
                platform.loginListener.onLoginFail("登录返回数据异常");
            }
        }
    }

    /**
     * HTTP callback for the bound-channel lookup. Only resultCode 10000 reaches listener.onSuccess,
     * with the datum string; 20001 shows resultInfo as a toast; a network failure reaches
     * listener.onFail. Other codes and parse errors produce no listener call.
     */
    private static class BindChannelCallBack extends DHHttpCallBack<String> {
        private DALVADEXPlatform platform;
        private final LinkListener listener;
        private final Activity activity;

        BindChannelCallBack(DALVADEXPlatform platform, Context context, LinkListener listener, Activity activity) {
            super(context);
            // Only the listener and activity are kept; the platform argument is not stored.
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
            // An empty body counts as an interface error and reaches listener.onFail.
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
                listener.onFail("接口异常");
            }
        }
    }
}
