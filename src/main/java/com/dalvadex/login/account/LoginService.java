/*
 * Sends the SDK's account requests to the login, passport and security servers, and turns their
 * replies into saved login state and listener callbacks. Most request methods build a
 * ConcurrentHashMap of form fields that carries the app id from the framework config. They post it
 * through DHHttpUtils to a handler URL from ServerUrls and leave the raw reply to the caller's
 * callback. Password login and account binding first fetch an RSA public key, and only the
 * hex-encoded cipher text reaches the server. After a login reply, handleLoginResult routes on the
 * result code, and checkBindPhone may detour through a bind-phone plugin. The accepted result is
 * then stored as a shared-preferences string under "loginResult" and as a UserInfo row, and
 * AntiAddictionManager receives it.
 */
package com.dalvadex.login.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.DALVADEXHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHPluginParam;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.widget.ActivationCodeDialog;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dalvadex.common.util.ConfigHelper;
import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.login.common.db.UserInfoStore;
import com.dalvadex.login.common.db.entities.UserInfo;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.common.listener.SaveListener;
import com.dalvadex.login.dialog.AlertDialog;
import com.dalvadex.sdk.DALVADEXPlatform;

import java.security.PublicKey;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor means outside code can only reach the eagerly created instance. The
 * initialized flag and the retry budget are therefore shared by every caller of getInstance.
 */
public final class LoginService {
    private static LoginService instance = new LoginService();
    /**
     * Retry budget for failed init requests. It is decremented on each failure and never reset, so
     * over the singleton's lifetime at most three retries follow the first attempt, four posts in
     * all if every one fails.
     */
    private int retryCount = 3;
    /**
     * Set only in the init success callback. Until then, repeated init calls are not suppressed
     * and each one posts its own request.
     */
    private boolean initialized = false;
    private static int sDefaultFlag;
    private static int sMode = 1;

    private LoginService() {
    }

    public interface LoginConstants {
        int CODE_DEFAULT = 101;
    }

    public static LoginService getInstance() {
        return LoginService.instance;
    }

    private static int getMode(final Context context) {
        return DHFramework.getInstance().getConf(context).DATA.getInt("dh_mode");
    }

    /**
     * Reads the int app id from the framework config Bundle. Bundle.getInt yields 0 when the key
     * is absent, so requests would then carry "0".
     */
    public static int getAppId(final Context context) {
        return DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
    }

    /**
     * Bundle.getString returns null when the key is absent. The methods that put this value into a
     * ConcurrentHashMap would then throw NullPointerException, because that map rejects null
     * values.
     */
    public static String getRegCode(final Context context) {
        return DHFramework.getInstance().getConf(context).DATA.getString("dh_regCode");
    }

    private static ConcurrentHashMap<String, String> createParams() {
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("sdkversion", "2.3.11");
        return params;
    }
    
    /**
     * Starts the one-time SDK init over the scheme given by ServerUrls; retries and the once-only
     * guard live in initRequest.
     */
    public final void init(final Context context) {
        this.initRequest(context, false);
    }
    
    /**
     * Posts the version-stamped voucher request until one succeeds. The useHttp flag is passed
     * unchanged into every retry, so a whole retry chain uses the same scheme.
     */
    public final void initRequest(final Context context, final boolean useHttp) {
        // Exits early after any earlier success, which also ends a pending retry chain if another
        // call has succeeded in the meantime.
        if (this.initialized) {
            return;
        }
        DHLogger.d("000000::SDK_CLIENT_DHV2_INIT", "401", DHLogJson.Json().log("sdkInit").toJson());
        // The same version literal appears in the nativeversion fields of the two OAuth requests
        // below.
        String sdkVoucherUrl = ServerUrls.getSecurityUrl(context) + "/api/SDKInits/GetVoucher/" + "2.3.11";
        if (useHttp) {
            // String.replace swaps every occurrence of "https", not just the scheme, so a host or
            // path containing that text would also change.
            sdkVoucherUrl = sdkVoucherUrl.replace("https", "http");
        }
        final String url = sdkVoucherUrl;
        Log.d("sdkInit:" + url);
        Log.d("session_id:" + CacheManager.getString("session_id"));
        // No form fields are sent (null params), and the reply body is only logged. Success
        // therefore means nothing more than the success callback being reached.
        DHHttpUtils.post(context, url, null, new DHHttpCallBack<String>(context, false) {
            @Override
            public final void onSuccess(final String res) {
                super.onSuccess(res);
                Log.d("" + res.toString());
                // This flag is the only record of success; the reply contents are never checked.
                LoginService.this.initialized = true;
            }

            @Override
            public final void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d(strMsg);
                DHLogger.e("000000::SDK_CLIENT_DHV2_INIT_FAIL", "401", DHLogJson.Json().log("sdkInit onFailure:url" + url + "errorNo|" + errorNo + "|strMsg" + strMsg).toJson());
                // retry a limited number of times
                if (LoginService.this.retryCount != 0) {
                    // Counts down from 3 before retrying. Failures seen with counts 3, 2 and 1
                    // retry, and the one seen with 0 stops the chain. Each retry starts
                    // immediately from inside the failure callback, with no delay.
                    LoginService.this.retryCount = LoginService.this.retryCount - 1;
                    LoginService.this.initRequest(context, useHttp);
                }
            }
        });
    }
    
    /**
     * Quick login keyed by device. The form carries the value from DHDeviceUtils.getDeviceMD5, the
     * app id, and the two channel ints from config (0 when absent), and the reply goes untouched
     * to the caller.
     */
    public final void mobileUserLogin(final Context context, final DHHttpCallBack<?> callback) {
        final String baseUrl = ServerUrls.getLoginUrl(context) + "/Native/AjaxQuickLoginSDK.ashx";
        final Bundle conf = DHFramework.getInstance().getConf(context).DATA;
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "mobileuserlogin");
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
        params.put("appid", getAppId(context) + "");
    	params.put("mainChannel", conf.getInt("dh_mainchannel") + "");
    	params.put("secondChannel", conf.getInt("dh_secochannel") + "");
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Binds a phone to a guest account. guestid, token, phoneNum and code must be non-null,
     * because ConcurrentHashMap.put rejects null values.
     */
    public final void bindPhone(final Context context, final String guestid, final String token, final String phoneNum, final String code, final DHHttpCallBack<?> callback) {
		final String baseUrl = ServerUrls.getLoginUrl(context) + "/Native/AjaxQuickLoginSDK.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "mobilecodebind");
        params.put("guestid", guestid);
        params.put("token", token);
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
        params.put("appid", getAppId(context) + "");
        params.put("phonecode", code);
        params.put("mobile", phoneNum);
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Attaches a username and password to a guest account. The form is posted only after
     * encryptPassword succeeds, so a failed key fetch or encryption never reaches the bind
     * endpoint.
     */
    public final void bindAccount(final Context context, final String guestid, final String token, final String name, final String pwd, final DHHttpCallBack<?> callback) {
		final String baseUrl = ServerUrls.getLoginUrl(context) + "/Native/AjaxQuickLoginSDK.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "mobileuserbind");
        params.put("guestid", guestid);
        params.put("token", token);
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
        params.put("appid", getAppId(context) + "");
        instance.encryptPassword(context, pwd, new DHHttpCallBack<String>() {
            @Override
            public final void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                Log.d("RSA 加密失败");
				// Key-fetch, parse and encryption failures all arrive here, local ones with
				// errorNo -1, and they are passed straight to the caller's callback.
				callback.onFailure(t, errorNo, strMsg);
            }

            public final void onSuccess(final String passwordStr) {
                // params was captured by this callback and is completed here. The username and
                // cipher text are added only once encryption has produced passwordStr.
                params.put("username", name);
                params.put("userpwd", passwordStr);
                DHHttpUtils.post(context, baseUrl, params, callback);
            }
        });
    }
    
    /**
     * Asks which channels are bound to the guest account. It uses the same handler and identity
     * fields as the bind calls, but sends no device info.
     */
    public final void getBindChannel(final Context context, final String guestid, final String token, final DHHttpCallBack<?> callback) {
		final String baseUrl = ServerUrls.getLoginUrl(context) + "/Native/AjaxQuickLoginSDK.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "getbindchannel");
        params.put("appid", getAppId(context) + "");
        params.put("guestid", guestid);
        params.put("token", token);
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    public final void flashLogin(final Context context, final String token, final DHHttpCallBack<?> callback) {
		final String baseUrl = ServerUrls.getLoginUrl(context) + "/Native/AjaxQuickLoginSDK.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "getbindchannel");
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
        params.put("flashtoken", token);
        // This second put replaces the "getbindchannel" value above, so the server receives
        // action=flashlogin.
        params.put("action", "flashlogin");
        params.put("appid", getAppId(context) + "");
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Fetches the server's RSA public key with an empty form and returns the password, encrypted
     * with that key and hex-encoded, through callback.onSuccess. Bad JSON, an unusable key and a
     * failed encryption are each routed through this callback's own onFailure with errorNo -1 and
     * an empty message. That method runs the base handling and then forwards to the caller, so
     * callers see one failure path for network and local errors.
     */
    private void encryptPassword(final Context context, final String pwd, final DHHttpCallBack<String> callback) {
        final String baseUrl = ServerUrls.getSecurityUrl(context) + "/api/Sign/GetRSANE";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        DHHttpUtils.post(context, baseUrl, params, new DHHttpCallBack<String>(context) {
            @Override
            public final void onSuccess(final String res) {
                super.onSuccess(res);
                try {
                    final JSONObject obj = new JSONObject(res);
                    // The key sits in "datum" as a JSON string holding a hex modulus and a hex
                    // exponent; parsePublicKey returns null when it cannot build a key.
                    final PublicKey publicKey = parsePublicKey(obj.optString("datum"));
                    if (publicKey == null) {
                        this.onFailure(null, -1, "");
                        return;
                    }
                    final String passwordStr = encryptWithKey(pwd, publicKey);
                    if (passwordStr == null) {
                        this.onFailure(null, -1, "");
                        return;
                    }
                    // Reached only when both the key and the cipher text exist, so a caller's
                    // onSuccess always receives a non-null hex string.
                    if (callback != null) {
                        callback.onSuccess(passwordStr);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    this.onFailure(e, -1, "");
                }
            }

            @Override
            public final void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("errorNo:" + errorNo + "|msg:" + strMsg);
				callback.onFailure(t, errorNo, strMsg);
            }
        });
    }
    
    /**
     * Third-party login. cpdata is passed through as given and channel is sent as its decimal
     * text. action, memo, token, guestid and both channel fields are sent empty. bindOauthAccount
     * sends the same form with action, token and guestid filled in.
     */
    public final <T> void oauthLogin(final Context context, final String cpdata, final int channel, final DHHttpCallBack<T> callback) {
        final String baseUrl = ServerUrls.getLoginUrl(context) + "/DALVADEX/Action_UserLogin.aspx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("nativeversion", "2.3.11");
        params.put("action", "");
        params.put("channel", String.valueOf(channel));
        params.put("appid", getAppId(context) + "");
        params.put("cpdata", cpdata);
        params.put("memo", "");
        params.put("invitecode", getRegCode(context));
        params.put("token", "");
        params.put("guestid", "");
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
        params.put("mainChannel", "");
        params.put("secondChannel", "");
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Same form and endpoint as oauthLogin, except that action is "oauthbindaccount" and token and
     * guestid name the guest account being bound.
     */
    public final <T> void bindOauthAccount(final Context context, final String cpdata, final int channel, final String guestid, final String token, final DHHttpCallBack<T> callback) {
        final String baseUrl = ServerUrls.getLoginUrl(context) + "/DALVADEX/Action_UserLogin.aspx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("nativeversion", "2.3.11");
        params.put("action", "oauthbindaccount");
        params.put("channel", String.valueOf(channel));
        params.put("appid", getAppId(context) + "");
        params.put("cpdata", cpdata);
        params.put("memo", "");
        params.put("invitecode", getRegCode(context));
        params.put("token", token);
        params.put("guestid", guestid);
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
        params.put("mainChannel", "");
        params.put("secondChannel", "");
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Password login in two posts: the RSA key fetch, then the login handler with only appid,
     * username and the hex cipher text. Telemetry events mark the start, success and failure of
     * the key stage and the start of the server stage. The caller's callback receives either the
     * login reply or the key-stage failure.
     */
    public final <T> void loginWithPassword(final Context context, final String name, final String pwd, final DHHttpCallBack<T> callback) {
        final String url = ServerUrls.getLoginUrl(context) + "/Native/AjaxLoginHandler_v3.ashx";
        DHLogger.d("430070::SDK_CLIENT_ACCOUNTPWD_GETRSA_START", "401", DHLogJson.Json().log("").toJson());
        instance.encryptPassword(context, pwd, new DHHttpCallBack<String>(context) {
            @Override
            public final void onSuccess(final String passwordStr) {
                DHLogger.d("430071::SDK_CLIENT_ACCOUNTPWD_GETRSA_SUC", "401", DHLogJson.Json().log("").toJson());
                DHLogger.d("430073::SDK_CLIENT_ACCOUNTPWD_SERVER_START", "401", DHLogJson.Json().log("").toJson());
                // The form is built inside the success callback, so nothing is sent to the login
                // handler before encryption has finished.
                final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                params.put("appid", getAppId(context) + "");
                params.put("username", name);
                params.put("userpwd", passwordStr);

                DHHttpUtils.post(context, url, params, callback);
            }

            @Override
            public final void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                Log.d("RSA 加密失败");
				callback.onFailure(t, errorNo, strMsg);
                // The caller is notified first; the network-error toast follows for every
                // key-stage failure, including local parse or encryption failures.
                DHUIHelper.ShowToast(context, "网络异常");
                DHLogger.e("430072::SDK_CLIENT_ACCOUNTPWD_GETRSA_FAIL", "401", DHLogJson.Json().log("").data("error_code", errorNo + "").data("error_msg", strMsg).toJson());
            }
        });
    }
    
    /**
     * Posts to the passport server rather than the login server, and sends
     * DHSecurityUtils.getMd5(pwd) in place of the password instead of using the RSA path.
     */
    public final <T> void registerAccount(final Context context, final String name, final String pwd, final DHHttpCallBack<T> callback) {
        Log.d("session_id:" + CacheManager.getString("session_id"));
        final String baseUrl = ServerUrls.getPassportUrl(context) + "/Native/AjaxRegSDKHandler.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "accountreg");
        params.put("appid", getAppId(context) + "");
        params.put("username", name);
        params.put("userpwd", DHSecurityUtils.getMd5(pwd));
        params.put("invitecode", getRegCode(context));
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Sends userpwd exactly as passed in, with no hashing or encryption in this method, and parses
     * the reply itself for the MessageListener.
     */
    public final void resetPassword(final Context context, final String account, final String userpwd, final String token, final MessageListener listener) {
        Log.d("session_id:" + CacheManager.getString("session_id"));
        DHLogger.d("430077::SDK_CLIENT_CHANGE_PWD_SERVER_START", "401", DHLogJson.Json().log("").toJson());
        final String baseUrl = ServerUrls.getPassportUrl(context) + "/Native/AjaxRegSDKHandler.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "resetpwd");
        params.put("appid", getAppId(context) + "");
        params.put("account", account);
        params.put("userpwd", userpwd);
        params.put("token", token);
        DHHttpUtils.post(context, baseUrl, params, new DHHttpCallBack<String>(context) {
            @Override
            public final void onSuccess(final String res) {
                super.onSuccess(res);
                // An empty or null body is reported as an interface failure, separately from the
                // network failure that onFailure reports.
                if (!TextUtils.isEmpty(res)) {
                    try {
                        final JSONObject obj = new JSONObject(res);
                        final int code = obj.optInt("resultCode");
                        final String msg = obj.optString("resultInfo");
                        // Both outcomes call listener.onSuccess with the code. Code 10000 returns
                        // right after logging success, while any other code first toasts
                        // resultInfo and logs a failure event. For example,
                        // {"resultCode":12000,"resultInfo":"x"} reaches onSuccess(12000, "x"), so
                        // listeners must branch on the code.
                        if (code == 10000) {
                            listener.onSuccess(code, msg);
                            DHLogger.d("430078::SDK_CLIENT_CHANGE_PWD_SERVER_SUC", "401", DHLogJson.Json().log("").toJson());
                            return;
                        }
                        DHUIHelper.ShowToast(context, msg);
                        DHLogger.e("430079::SDK_CLIENT_CHANGE_PWD_SERVER_FAIL", "401", DHLogJson.Json().log("").toJson());
                        listener.onSuccess(code, msg);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        DHLogger.e("430079::SDK_CLIENT_CHANGE_PWD_SERVER_FAIL", "401", DHLogJson.Json().log("").data("error_msg", res).toJson());
                        listener.onFail("解析失败");
                    }
                }
                else {
                    DHLogger.e("430079::SDK_CLIENT_CHANGE_PWD_SERVER_FAIL", "401", DHLogJson.Json().log("").data("error_msg", res).toJson());
                    listener.onFail("接口异常");
                }
            }

            @Override
            public final void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                listener.onFail("网络异常");
                DHLogger.e("430079::SDK_CLIENT_CHANGE_PWD_SERVER_FAIL", "401", DHLogJson.Json().log("").data("error_msg", strMsg).data("error_code", errorNo + "").toJson());
            }
        });
    }
    
    /**
     * SMS-code login. The raw reply goes to the caller's callback with no parsing here.
     */
    public final void phoneCodeLogin(final Context context, final String phoneNum, final String code, final DHHttpCallBack<?> callback) {
        Log.d("session_id:" + CacheManager.getString("session_id"));
        final String baseUrl = ServerUrls.getLoginUrl(context) + "/Native/AjaxQuickLoginSDK.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "phonecodelogin");
        params.put("appid", getAppId(context) + "");
        params.put("mobile", phoneNum);
        params.put("phonecode", code);
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Checks an SMS code on the passport server and sends the number under "account", as the
     * "chpwd" branch of sendPhoneCode does.
     */
    public final void verifyPhoneCode(final Context context, final String phoneNum, final String code, final MessageListener listener) {
        Log.d("session_id:" + CacheManager.getString("session_id"));
        final String baseUrl = ServerUrls.getPassportUrl(context) + "/Native/AjaxRegSDKHandler.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "vailphonecode");
        params.put("appid", getAppId(context) + "");
        params.put("account", phoneNum);
        params.put("phonecode", code);
        DHHttpUtils.post(context, baseUrl, params, new DHHttpCallBack<String>(context) {
            @Override
            public final void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                listener.onFail("网络异常");
            }

            @Override
            public final void onSuccess(final String res) {
                super.onSuccess(res);
                if (!TextUtils.isEmpty(res)) {
                    try {
                        final JSONObject obj = new JSONObject(res);
                        final int code = obj.optInt("resultCode");
                        final String msg = obj.optString("resultInfo");
                        // A code other than 10000 only adds a toast. The listener still gets
                        // onSuccess with the code and datum, which optString turns into "" when
                        // absent, so the listener must check the code.
                        if (code != 10000) {
                            DHUIHelper.ShowToast(context, msg);
                        }
                        final String datum = obj.optString("datum");
                        listener.onSuccess(code, datum);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFail("解析失败");
                    }
                }
                else {
                    listener.onFail("接口异常");
                }
            }
        });
    }
    
    /**
     * Requests an SMS code, where type selects both the server and the form. "chpwd" goes to the
     * passport handler with the number as "account" and no type field. Any other type goes to the
     * login handler with "mobile" and "type".
     */
    public final void sendPhoneCode(final Context context, final String phoneNum, final String type, final MessageListener listener) {
        DHLogger.d("430040::SDK_CLIENT_SERVER_SEND_SMS", "401", DHLogJson.Json().log(phoneNum).toJson());
        Log.d("session_id:" + CacheManager.getString("session_id"));
        String baseUrl = ServerUrls.getLoginUrl(context) + "/Native/AjaxQuickLoginSDK.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "sendphonecode");
        params.put("appid", getAppId(context) + "");
        if ("chpwd".equals(type)) {
            baseUrl = ServerUrls.getPassportUrl(context) + "/Native/AjaxRegSDKHandler.ashx";
            params.put("account", phoneNum);
        }
        else {
            params.put("mobile", phoneNum);
            params.put("type", type);
        }
        // The reassigned baseUrl is read here and is not captured; the anonymous class uses only
        // context, type and listener.
        DHHttpUtils.post(context, baseUrl, params, new DHHttpCallBack<String>() {
            @Override
            public final void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                listener.onFail("网络异常");
                DHUIHelper.ShowToast(context, "网络请求超时");
            }

            @Override
            public final void onSuccess(final String res) {
                super.onSuccess(res);
                if (!TextUtils.isEmpty(res)) {
                    try {
                        final JSONObject obj = new JSONObject(res);
                        final int code = obj.optInt("resultCode");
                        final String msg = obj.optString("resultInfo");
                        final String datum = obj.optString("datum");
                        // 10000 shows a sent toast, then reports datum for "chpwd" and resultInfo
                        // for other types. 12010 counts as success with datum for "chpwd", with no
                        // toast. For other types it fails with a toast, so type "login" with 12010
                        // ends in listener.onFail(resultInfo). Every other code fails with a
                        // toast.
                        if (code == 10000) {
                            DHUIHelper.ShowToast(context, "验证码发送成功，请注意查看信息！");
                            if ("chpwd".equals(type)) {
                                listener.onSuccess(code, datum);
                            }
                            else {
                                listener.onSuccess(code, msg);
                            }
                        }
                        else if (code == 12010) {
                            if ("chpwd".equals(type)) {
                                listener.onSuccess(code, datum);
                            }
                            else {
                                listener.onFail(msg);
                                DHUIHelper.ShowToast(context, msg);
                            }
                        }
                        else {
                            listener.onFail(msg);
                            DHUIHelper.ShowToast(context, msg);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body is reported with the same message as an empty one.
                        listener.onFail("接口异常");
                    }
                }
                else {
                    listener.onFail("接口异常");
                }
            }
        });
    }
    
    /**
     * Sends an accountid/token pair to the valitoken action; the caller's callback interprets the
     * reply.
     */
    public final void validateToken(final Context context, final String accountid, final String token, final DHHttpCallBack<?> callback) {
        Log.v("do valitoken");
        final String baseUrl = ServerUrls.getLoginUrl(context) + "/Native/AjaxQuickLoginSDK.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "valitoken");
        params.put("appid", getAppId(context) + "");
        params.put("accountid", accountid);
        params.put("token", token);
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Posts seq for accountid to the activateaccount action; the caller parses the reply.
     */
    public void activateAccount(final Context context, final String accountid, final String seq, final DHHttpCallBack<?> callback) {
        final String baseUrl = ServerUrls.getLoginUrl(context) + "/Native/AjaxQuickLoginSDK.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "activateaccount");
        params.put("appid", getAppId(context) + "");
        params.put("accountid", accountid);
        params.put("seq", seq);
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Posts the cancellogoff action. handleLoginResult sends the same four fields inline for code
     * 11035 rather than calling this method.
     */
    public final void cancelLogoff(final Context context, final String accountid, final String token, final DHHttpCallBack<?> callback) {
		final String baseUrl = ServerUrls.getLoginUrl(context) + "/Native/AjaxQuickLoginSDK.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "cancellogoff");
        params.put("appid", getAppId(context) + "");
        params.put("accountid", accountid);
        params.put("token", token);
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * The argument order here is token before accountid, the reverse of validateToken and
     * cancelLogoff.
     */
    public final void checkRealNameAuth(final Context context, final String token, final String accountid, final DHHttpCallBack<?> callback) {
		final String baseUrl = ServerUrls.getLoginUrl(context) + "/Wbsrv/Check_Login_RealNameAuth.aspx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "gettokenauthnative");
        params.put("appid", getAppId(context) + "");
        params.put("token", token);
        params.put("accountid", accountid);
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Sends the name, ID card number, userid and token as plain form fields to the passport
     * server; every value must be non-null.
     */
    public final void verifyIdCard(final Context context, final String acName, final String acCard, final String userid, final String token, final DHHttpCallBack<?> callback) {
        Log.d("session_id:" + CacheManager.getString("session_id"));
        final String baseUrl = ServerUrls.getPassportUrl(context) + "/Native/AjaxRegSDKHandler.ashx";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "idcard");
        params.put("appid", getAppId(context) + "");
        params.put("acName", acName);
        params.put("acCard", acCard);
        params.put("userid", userid);
        params.put("token", token);
        DHHttpUtils.post(context, baseUrl, params, callback);
    }
    
    /**
     * Builds an RSA key from a JSON string whose modulusKey and exponentKey are read in radix 16.
     * It returns null when DHJsonUtils.fromJson yields null or RSAUtils.getPublicKey yields null.
     * Missing fields become empty strings through optString.
     */
    private static PublicKey parsePublicKey(final String str) {
        PublicKey publicKey = null;
        final JSONObject datum = DHJsonUtils.fromJson(str);
        if (datum != null) {
            final String modulusKey = datum.optString("modulusKey");
            final String exponentKey = datum.optString("exponentKey");
            if ((publicKey = DHSecurityUtils.RSAUtils.getPublicKey(modulusKey, 16, exponentKey, 16)) != null) {
                DHSecurityUtils.RSAUtils.printPublicKeyInfo(publicKey);
            }
        }
        return publicKey;
    }
    
    // returns null when encryption fails
    private static String encryptWithKey(final String passwordStr, final PublicKey publicKey) {
        // Encrypts the string's bytes with padding and hex-encodes the cipher text. A null from
        // the encryptor stays null, and encryptPassword turns that into a failure.
        final byte[] encrypt = DHSecurityUtils.RSAUtils.encryptDataWithPadding(DHTextUtils.stringToByte(passwordStr), publicKey);
        String str = null;
        if (encrypt != null) {
            str = DHTextUtils.byteToHexString(encrypt);
        }
        return str;
    }
    
    private static void reservedHook() {
    }

    /**
     * Rewrites a login result so that its "userinfo" member is a JSON string rather than a nested
     * object, the shape that getUserInfoField and checkBindPhone read. For example,
     * {"a":1,"userinfo":{"nickname":"n"}} becomes {"a":1,"userinfo":"{\"nickname\":\"n\"}"}. Input
     * without userinfo, and any input whose parsing or rewriting throws, is returned unchanged.
     */
    public static String formatLoginResult(final String login_result_str) {
        try {
            final JSONObject json = DHJsonUtils.fromJson(login_result_str);
            if (json.has("userinfo")) {
                try {
                    Object obj = json.get("userinfo");
                    if (obj != null) {
                        // toString gives the compact JSON text of a nested object, and the same
                        // text for a value that is already a string. Running the rewrite twice
                        // therefore gives the same content.
                        final String userinfo_str = obj.toString();
                        json.remove("userinfo");
                        json.put("userinfo", userinfo_str);
                        return json.toString();
                    }
                }
                catch (Exception e2) {
                    Log.d(e2.toString());
                    return login_result_str;
                }
            }
            return login_result_str;
        }
        catch (Exception e) {
            // The outer catch covers a null or failed parse. Like the inner one, it falls back to
            // the original string, so parsing exceptions never leave this method.
            Log.d(e.toString());
            return login_result_str;
        }
    }
    
    /**
     * Persists the formatted result under "loginResult" and replaces any earlier one. Passing ""
     * stores an empty value, because formatLoginResult returns "" unchanged. The return value is
     * DHSPUtils' write result.
     */
    public final boolean saveLoginInfo(final Context ctx, final String login_result_str) {
        final String formatStr = formatLoginResult(login_result_str);
        Log.d("save login info : " + formatStr);
        return DHSPUtils.getInstance(ctx).setString("loginResult", formatStr);
    }
    
    /**
     * Returns the stored result, or "" when nothing was saved. A result stored by saveLoginInfo
     * has userinfo in string form.
     */
    public static String getLastLoginInfo(final Context context) {
        final String loginJsonResult = DHSPUtils.getInstance(context).getString("loginResult", "");
        Log.d("query last login info: " + loginJsonResult);
        return loginJsonResult;
    }
    
    /**
     * Reads bindChannel from the given result, or from the stored one when the argument is empty.
     * The member may be a real array or a string holding one, so both forms are tried. The method
     * returns null when nothing is stored or the member is missing, since new JSONObject("") and
     * new JSONArray("") both throw and are caught.
     */
    public static JSONArray getBindChannels(final Context ctx, final String loginJsonResult) {
        JSONArray bindChannel = null;
        try {
            String login_json_str = loginJsonResult;
            if (DHTextUtils.isEmpty(loginJsonResult)) {
                login_json_str = DHSPUtils.getInstance(ctx).getString("loginResult", "");
            }
            final JSONObject object = new JSONObject(login_json_str);
            bindChannel = object.optJSONArray("bindChannel");
            if (bindChannel == null) {
                bindChannel = new JSONArray(object.optString("bindChannel"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d("解析失败");
        }
        return bindChannel;
    }
    
    /**
     * Reads one userinfo field, whether userinfo is a nested object or the string form that
     * formatLoginResult stores. It falls back to "" when the field is missing, when userinfo is
     * absent or malformed, or when the field holds JSON null, which optString renders as the text
     * "null".
     */
    private static String getUserInfoField(final Context ctx, final String loginJsonResult, final String field) {
        String infoStr = "";
        try {
            String login_json_str = loginJsonResult;
            if (DHTextUtils.isEmpty(loginJsonResult)) {
                login_json_str = DHSPUtils.getInstance(ctx).getString("loginResult", "");
            }
            final JSONObject loginjson = new JSONObject(login_json_str);
            if (loginjson.optJSONObject("userinfo") != null) {
                final JSONObject infojson = loginjson.optJSONObject("userinfo");
                infoStr = infojson.optString(field, infoStr);
            }
            else {
                // An absent userinfo gives "" here, and new JSONObject("") throws, so the catch
                // below leaves infoStr empty.
                final JSONObject userInfoObject = new JSONObject(loginjson.optString("userinfo"));
                infoStr = userInfoObject.optString(field, infoStr);
            }
            if ("null".equals(infoStr)) {
                infoStr = "";
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d("解析失败");
        }
        return infoStr;
    }
    
    /**
     * The empty argument selects the stored login result, so this reads the nickname of the last
     * saved login.
     */
    public final String getNickname(final Context ctx) {
        return getUserInfoField(ctx, "", "nickname");
    }
    
    public final String getHeadImgUrl(final Context ctx) {
        return getUserInfoField(ctx, "", "headimgurl");
    }
    
    private boolean hasSavedLogin(final Context context) {
        return this.saveLoginInfo(context, "");
    }
    
    /**
     * Runs the configured pre-login check and reports code 0 through onSuccess when it passes.
     * Only the name "captcha" triggers a check; an empty name or any other name passes at once.
     */
    public final void checkSecurity(final Activity activity, final MessageListener listener) {
        final String name = ConfigHelper.getSecurityName();
        if (TextUtils.isEmpty(name)) {
            Log.d("check, no rules, passed");
            listener.onSuccess(0, "no rules, passed");
            return;
        }
        if (name.equals("captcha")) {
            // The captcha plugin is looked up by class name at run time. When no singleton of that
            // class is found, the check fails rather than passes.
            final IDHPlatform plat = (IDHPlatform)DHHookUtils.getClassSingleton("com.dh.platform.channel.captcha.DHPlatform2captcha");
            if (plat == null) {
                Log.d("No captcha");
                listener.onFail("no captcha");
                return;
            }
            plat.execExtended(activity, "{\"event_type\":\"validate\"}", new IDHSDKCallback() {
                @Override
                public final void onDALVADEXResult(final int event, final int result, final String message) {
                    Log.d("check, " + event + ", " + result + ", " + message);
                    // Plugin result 0 is the only pass; any other value forwards the plugin's
                    // message to onFail.
                    if (result != 0) {
                        listener.onFail(message);
                    }
                    else {
                        listener.onSuccess(0, message);
                    }
                }
            });
        }
        else {
            Log.d("check, no match, passed");
            listener.onSuccess(0, "no match, passed");
        }
    }
    
    /**
     * Runs checkSecurity only for accounts that ConfigHelper reports as needing a captcha; other
     * accounts pass with code 0.
     */
    public final void checkCaptchaIfNeeded(final Activity activity, final String account, final MessageListener listener) {
        final boolean ic = ConfigHelper.isCaptchaRequired(account);
        if (ic) {
            this.checkSecurity(activity, listener);
        }
        else {
            Log.d("check, skips, passed");
            listener.onSuccess(0, "skips, passed");
        }
    }
    
    /**
     * Handles the reply to an account-link request. On 10000 the formatted datum is saved both as
     * the stored result and as a UserInfo row before onSuccess receives it. Otherwise the server
     * message is toasted and passed to onFail. Without a listener the reply is ignored after a log
     * line.
     */
    public final void handleLinkResult(final Activity activity, final String loginResult, final LinkListener linkListener) {
        if (linkListener != null) {
            try {
                final JSONObject obj = new JSONObject(loginResult);
                final int code = obj.optInt("resultCode");
                final String msg = obj.optString("resultInfo");
                final String datum = formatLoginResult(obj.optString("datum"));
                Log.e("callbackGameLinkResult:" + datum);

                // Parsed before the code check, but only the 10000 branch uses it.
                LoginReturn data = DHJsonUtils.fromJson(datum, LoginReturn.class);
                if (code == 10000) {
                    this.saveLoginInfo(activity, datum);
                    saveUser(activity, data);
                    linkListener.onSuccess(datum);
                }
                else {
                    DHUIHelper.ShowToast(activity, msg);
                    linkListener.onFail(msg);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                linkListener.onFail("返回数据异常");
            }
        }
        else {
            Log.e("linkListener is null");
        }
    }
    
    /**
     * Takes a link result that has already succeeded, saves it like a login, then calls
     * stopHeartbeat before the anti-addiction manager's handleLogin receives the formatted result.
     */
    public final void completeLink(final Activity activity, final String result, final SaveListener bindListener) {
        final String datum = formatLoginResult(result);
        final LoginReturn data = DHJsonUtils.fromJson(datum, LoginReturn.class);
        saveUser(activity, data);
        saveLoginInfo(activity, datum);
        AntiAddictionManager.stopHeartbeat();
        // Adapts the LoginListener to the two-outcome SaveListener: success passes the result on,
        // and logout or cancel become failures with the fixed messages "logout" and "cancel".
        AntiAddictionManager.getInstance().handleLogin(datum, new LoginListener() {
            @Override
            public final void onLoginSuccess(final String loginResult) {
                bindListener.onSuccess(loginResult);
            }

            @Override
            public final void onLoginFail(final String msg) {
                bindListener.onFailure(msg);
            }

            @Override
            public final void onLogoutSuccess() {
                this.onLoginFail("logout");
            }

            @Override
            public final void onLoginCancel() {
                this.onLoginFail("cancel");
            }
        });
    }

    private static void reservedStub() {
    }
    
    /**
     * Final step of a successful login. If roleBindPhonePopLevel and roleBindPhonePopValue are
     * both above 0 and the prompt is not suppressed, the bind plugin runs, and this method is
     * called again with the resulting login, whose pop value has been zeroed. Otherwise the login
     * is saved as a UserInfo row and as the stored result, and AntiAddictionManager receives the
     * formatted result with the original listener.
     */
    public final void checkBindPhone(final Activity activity, final String result, final LoginListener loginListener) {
        final LoginReturn login = DHJsonUtils.fromJson(result, LoginReturn.class);
        // login.getUserinfo() holds the string form of userinfo. A null result here skips the
        // prompt logic and goes straight to saving.
        final JSONObject u = DHJsonUtils.fromJson(login.getUserinfo());
        if (u != null) {
            String event_type = null;
            final int bindp_level = u.optInt("roleBindPhonePopLevel");
            final int bindp_value = u.optInt("roleBindPhonePopValue");
            Log.d("LoginUtils onBind(" + bindp_value + ", " + bindp_level + ")");
            if (bindp_level > 0 && bindp_value > 0) {
                event_type = "bindUserPhone";
                boolean show = true;
                // level 1 prompts only once per account
                final String bindp_key = "com.dh.CHECK_BIND_PHONE";
                // A stored "false" under this global key turns the prompt off for every account
                // and every level.
                if ("false".equals(CacheManager.getString(bindp_key))) {
                    show = false;
                }
                else if (bindp_level == 1) {
                    final String bindp_key_close = bindp_key + "::" + login.getAccountid();
                    if ("false".equals(CacheManager.getString(bindp_key_close))) {
                        show = false;
                    }
                    else {
                        // The mark is written before the prompt is shown, so a level-1 prompt is
                        // used up even if the bind fails. Other positive levels are never marked
                        // and prompt on every login. For example, with level 1, value 2 and
                        // account 42, the first login shows the prompt and stores "false" under
                        // the key ending "::42"; the next login finds it and saves directly.
                        CacheManager.put(bindp_key_close, "false");
                    }
                }
                if (show) {
                    // Only level 3 makes the bind mandatory. A failed or declined bind then ends
                    // the login with onLoginFail instead of continuing.
                    final boolean force = bindp_level == 3;
                    final String param1 = DHPluginParam.Builder().put("stage", "channellogin").put("token", login.getToken()).put("accountid", login.getAccountid()).toString();
                    // param1 is nested as the jsonstring of a tools/platform delegate event. The
                    // plugin runs on the platform's current activity, not on the activity passed
                    // in.
                    final String param2 = DHPluginParam.Builder().put("plugin_type", "tools").put("unionsdk_type", "platform").put("event_key", "delegate").put("event_type", event_type).put("jsonstring", param1).toString();
                    final Activity ma = DALVADEXPlatform.getInstance().getActivity();
                    DALVADEXHelper.getInstance().exec(ma, param2, new IDHSDKCallback() {
                        @Override
                        public final void onDALVADEXResult(final int event, final int code, final String message) {
                            Log.d("LoginUtils Bind(" + code + ", " + message + ")");
                            // Starts from the original result; only a successful bind replaces it
                            // with the bindAccount text returned by the plugin.
                            String linkResult = result;
                            boolean fail = true;
                            String account_switch = "0";
                            try {
                                // Success needs plugin code 0 and "success" equal to "1". A
                                // non-JSON message, or a missing bindChange or bindAccount, throws
                                // JSONException and ends in onLoginFail.
                                if (code == 0) {
                                    JSONObject json = new JSONObject(message);
                                    if (json.optString("success").equals("1")) {
                                        fail = false;
                                        account_switch = json.getString("bindChange");
                                        linkResult = json.getString("bindAccount");
                                    }
                                }
                                if (fail && force) {
                                    loginListener.onLoginFail(message);
                                } else {
                                    // A failure that is not forced continues with the original
                                    // result, so an optional prompt never blocks the login.
                                    JSONObject object = new JSONObject(linkResult);
                                    JSONObject userinfo = object.optJSONObject("userinfo");
                                    if (userinfo == null) {
                                        userinfo = new JSONObject(object.getString("userinfo"));
                                    }
                                    // Zeroing the pop value ends the recursion, because on the
                                    // next pass the level/value test fails and the result is
                                    // saved. userinfo is written back as a string to keep
                                    // formatLoginResult's shape.
                                    userinfo.put("roleBindPhonePopValue", 0);
                                    object.put("userinfo", userinfo.toString());
                                    if (fail) {
                                        Log.e("LoginUtils Bind fail");
                                    }
                                    else {
                                        // checkToken is set only after a successful bind, true
                                        // exactly when bindChange is "1"; failures leave it
                                        // untouched.
                                        DALVADEXPlatform.getInstance().checkToken = account_switch.equals("1");
                                    }
                                    LoginService.this.checkBindPhone(activity, object.toString(), loginListener);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                loginListener.onLoginFail(e.getMessage());
                            }
                        }
                    });
                    // Returning here means saving happens only in the recursive call, and not at
                    // all after a forced failure or a parse error.
                    return;
                }
            }
        }
        // Reached when no prompt applies. saveLoginInfo formats result itself, and the manager
        // receives the same formatted text.
        saveUser(activity, login);
        saveLoginInfo(activity, result);
        AntiAddictionManager.getInstance().handleLogin(formatLoginResult(result), loginListener);
    }
    
    /**
     * Entry point for a raw login reply carrying resultCode, resultInfo and datum. datum is
     * normalised by formatLoginResult, then the code decides the path. 10000 continues to
     * checkBindPhone, 11004 shows an ActivationCodeDialog, 11035 offers to send cancellogoff,
     * 11006 removes the stored account, and any other code toasts resultInfo. With a null
     * listener, nothing happens beyond the first log line.
     */
    public final void handleLoginResult(final Activity activity, final String loginResult, final LoginListener loginListener) {
        Log.d("callbackGame loginListener:" + loginListener);
        if (loginListener != null) {
            try {
                final JSONObject obj = new JSONObject(loginResult);
                final int code = obj.optInt("resultCode");
                final String msg = obj.optString("resultInfo");
                Log.d("callbackGameLoginResult:" + obj.optString("datum"));
                final String datum = formatLoginResult(obj.optString("datum"));
                Log.e("callbackGameLoginResult:" + datum);
                if (code == 10000) {
                    this.checkBindPhone(activity, datum, loginListener);
                }
                else if (code == 11004) {
                    Log.d("" + DALVADEXPlatform.getInstance().getActivity().toString());
                    Log.d("" + activity.toString());
                    // The dialog receives the parsed datum and is shown on the platform's
                    // activity. A successful activation resumes at checkBindPhone with the same
                    // datum, and a failure ends the login.
                    final ActivationCodeDialog dialog = ActivationCodeDialog.newInstance(DHJsonUtils.fromJson(datum, LoginReturn.class));
                    dialog.setDialogCallBack(new ActivationCodeDialog.DialogCallBack() {
                        @Override
                        public final void onSuccess() {
                            LoginService.this.checkBindPhone(activity, datum, loginListener);
                        }

                        @Override
                        public final void onFail() {
                            loginListener.onLoginFail("账号未激活");
                        }
                    });
                    dialog.showDialog(DALVADEXPlatform.getInstance().getActivity(), "activationCode");
                }
                else if (code == 11035) {
                    Log.d(msg);
                    DHLogger.d("430049::SDK_CLIENT_SHOW_IN_DESTROY_UI", "401", DHLogJson.Json().log("").toJson());
                    // Choosing continue posts cancellogoff with the accountid and token from
                    // datum, and the login continues only when that reply carries 10000. Choosing
                    // cancel fails the login.
                    final AlertDialog dialog2 = AlertDialog.newInstance("注意", "当前账号正处于注销审核期，进行登录将取消注销申请，是否继续登录", "取消", "继续");
                    dialog2.setMessageListener(new MessageListener() {
                        @Override
                        public final void onSuccess(final int code, final String msg) {
                            DHLogger.d("430050::SDK_CLIENT_IN_DESTROY_CLICK_CONTINUE", "401", DHLogJson.Json().log("").toJson());
                            final LoginReturn data = DHJsonUtils.fromJson(datum, LoginReturn.class);
                            final String accountid = data.getAccountid();
                            final String token = data.getToken();
                            final Activity currentActivity = DALVADEXPlatform.getInstance().getActivity();
                            final DHHttpCallBack<?> callback = new DHHttpCallBack<String>(currentActivity) {
                                @Override
                                public final void onSuccess(final String res) {
                                    super.onSuccess(res);
                                    // The dialog is dismissed as soon as a reply body arrives,
                                    // before parsing, so it also closes when the body cannot be
                                    // parsed.
                                    dialog2.dismissDialog();
                                    try {
                                        final JSONObject obj = new JSONObject(res);
                                        final int code = obj.optInt("resultCode");
                                        final String msg = obj.optString("resultInfo");
                                        if (code == 10000) {
                                            LoginService.this.checkBindPhone(activity, datum, loginListener);
                                            DHLogger.d("430052::SDK_CLIENT_IN_DESTROY_SERVER_CANCEL_SUC", "401", DHLogJson.Json().log(res).toJson());
                                        }
                                        else {
                                            Log.d("code:" + code + "|msg:" + msg);
                                            DHUIHelper.ShowToast(activity, msg);
                                            loginListener.onLoginFail(msg);
                                            DHLogger.e("430053::SDK_CLIENT_IN_DESTROY_SERVER_CANCEL_FAIL", "401", DHLogJson.Json().log(res).toJson());
                                        }
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                        loginListener.onLoginFail("接口异常");
                                    }
                                }

                                @Override
                                public final void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    DHLogger.e("430053::SDK_CLIENT_IN_DESTROY_SERVER_CANCEL_FAIL", "401", DHLogJson.Json().log(strMsg).toJson());
                                }
                            };
                            // Same endpoint and fields as cancelLogoff. It is posted with the
                            // original activity as context, while the callback was built with the
                            // platform activity.
                            final String url = ServerUrls.getLoginUrl(activity) + "/Native/AjaxQuickLoginSDK.ashx";
                            final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                            params.put("action", "cancellogoff");
                            params.put("appid", getAppId(activity) + "");
                            params.put("accountid", accountid);
                            params.put("token", token);
                            DHHttpUtils.post(activity, url, params, callback);
                        }

                        @Override
                        public final void onFail(final String msg) {
                            loginListener.onLoginFail("取消登录");
                            DHLogger.d("430051::SDK_CLIENT_IN_DESTROY_CLICK_CANCEL", "401", DHLogJson.Json().log("").toJson());
                        }
                    });
                    dialog2.showDialog(DALVADEXPlatform.getInstance().getActivity(), "AlertDialog");
                }
                else if (code == 11006) {
                    DHUIHelper.ShowToast(activity, "自动登录失败，需要您手动重新登录");
                    // Removes the stored user matching datum and overwrites the saved result with
                    // "", so getLastLoginInfo returns an empty value afterwards.
                    UserInfoStore.getInstance().deleteUser(activity, datum);
                    this.saveLoginInfo(activity, "");
                    loginListener.onLoginFail(msg);
                }
                else {
                    Log.d("show信息code:" + code + "|msg:" + msg);
                    DHUIHelper.ShowToast(activity, msg);
                    // For 11002 and 11033 only the toast is shown and the listener receives no
                    // callback; every other code also fails the login with resultInfo.
                    if (code != 11002 && code != 11033) {
                        loginListener.onLoginFail(msg);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                loginListener.onLoginFail("返回数据异常");
            }
        }
    }
    
    /**
     * Copies a login's identity fields into a new UserInfo and passes it to UserInfoStore,
     * returning the store's result. login must be non-null.
     */
    public static boolean saveUser(final Activity activity, final LoginReturn login) {
        final String uid = login.getAccountid();
        final String uname = login.getAccount();
        final String token = login.getToken();
        final int loginType = login.getLoginTypeCode();
        final String accountView = login.getShowAccount();
        Log.d("add User, uid:" + uid + ", uname:" + uname + ", loginType:" + loginType + ", acctountView:" + accountView);
        final UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setUname(uname);
        user.setToken(token);
        // The save time is taken from the device clock at the moment of saving, not from the
        // server reply.
        user.setTime(System.currentTimeMillis());
        user.setLoginType(loginType);
        user.setAccountView(accountView);
        return UserInfoStore.getInstance().saveUser(activity, user);
    }
}
