/*
 * Handles client-side login verification and purchase ordering against the game's backend servers.
 * The outcome of the last login is kept in one static result object that all instances share.
 * login stores the caller's parameters, saves the channel, and then does one of two things: for
 * some channels it returns the current result at once, and for the rest it sends the parameters to
 * the server through checkLogin. The server's reply may open a cancel-logoff dialog or an
 * activation-code dialog before the shared result is filled. The payment entry points build a
 * DHTransData from the caller's purchase info, and most of them go through submitOrder, which
 * merges in the locally saved login info and the current token; the CP-parameter path and the
 * oversea pay-type query post their own maps instead. Failed submissions decrement the
 * transaction's retryCount and are resent after a pause on the platform's transaction thread,
 * reusing one callback object so the count carries across attempts.
 */
package com.dh.platform.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.log.DHLogAgent;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.callback.OrderCallback;
import com.dh.platform.callback.PayCallback;
import com.dh.platform.region.RegionUtils;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.entities.NativeLoginReturn;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.PlatformUtils;
import com.dh.platform.utils.TransDataDao;
import com.dh.platform.widget.ActivationCodeDialog;
import com.dh.server.DHAPI;
import com.dh.server.DHUrl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep only loginParams; loginResult is a static field shared by every instance. It is
 * written by parseLoginResult and by the cancel-logoff path, and submitOrder reads its token, so a
 * login made through one instance is seen by orders placed through another.
 */
public class LoginPayManager {
    //登录结果
    static final DHPlatformLoginResult loginResult = new DHPlatformLoginResult();
    /**
     * Sent as the platform_version field on every order request that submitOrder builds.
     */
    private static final String platformVersion = "1.0";
    /**
     * Holds the JSON text of the last parameters passed to login, and checkLogin sends it to the
     * server. A direct call to checkLogin therefore sends whatever login last stored, or an empty
     * string after clearLogin.
     */
    public String loginParams = "";

    /**
     * Reads the init flag from the framework config for this context; login and requestCpOrder
     * refuse to go on when it is false.
     */
    private boolean isInitialized(Context context) {
        return DHFramework.getInstance().getConf(context).isInit();
    }

    /**
     * 获取配置文件数据
     */
    private Bundle getConfigData(Context context) {
        // Framework configuration bundle; the keys read from it here include dh_channelId,
        // dh_channelName, dh_appId, dh_serverId, dh_eng, dh_mode, openPay and isCP.
        return DHFramework.getInstance().getConf(context).DATA;
    }

    /**
     * Returns the shared static object itself rather than a copy, so callers see later changes
     * made by parseLoginResult or clearLogin.
     */
    public DHPlatformLoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * 判断当前是否登录
     */
    public boolean isLogin() {
        // Delegates entirely to the shared result's own login flag.
        return loginResult.isLogin();
    }

    /**
     * 清空登录结果
     */
    public void clearLogin() {
        // Resets the stored parameters and the shared in-memory result. The login info saved
        // through PlatformUtils.saveLoginInfo is not cleared by this method, so submitOrder can
        // still read the previous account from it.
        loginParams = "";
        loginResult.clear();
    }

    /**
     * Passing -1 makes login take the channel from the config, and the empty URL is handed
     * unchanged to the server check.
     */
    public void login(Context context, JsonObject loginJO, LoginCallback loginCallback) {
        int channelId = -1;
        String loginurl = "";
        login(context, channelId, loginurl, loginJO, loginCallback);
    }

    /**
     * 登录接口
     */
    public void login(Context context, int channelId, String loginurl, JsonObject loginJO, LoginCallback loginCallback) {
        // Initialization must have finished; otherwise the callback fails with -1 and nothing is
        // stored.
        boolean isInit = isInitialized(context);
        if (!isInit) {
            loginCallback.onFailed(-1, "init params fail");
            return;
        }
        // toString on a null loginJO throws, and the exception is only logged here; loginParams
        // keeps its previous value and the flow continues.
        try {
            loginParams = loginJO.toString();
        } catch (Exception e) {
            new DHException(e).log();
        }
        // -1 marks that the caller supplied no channel; the config's dh_channelId replaces it.
        if (channelId == -1) {
            channelId = getConfigData(context).getInt("dh_channelId");
        }
        // The channel is persisted and cached before any branch returns. Later order building that
        // falls back to PlatformUtils.getChannelId therefore uses it, even for channels that skip
        // the server check.
        PlatformUtils.saveChannelId(context, channelId);
        CacheManager.put("login_channelId", channelId + "");
        String channelName = getConfigData(context).getString("dh_channelName");
        // For these four channel names, and below for any name containing the given substring, the
        // callback gets the current shared result at once, with no server round trip. Whether that
        // result holds a login depends on earlier state.
        if ("dhunion".equals(channelName) || "singlesdk".equals(channelName) || "dicaitt".equals(channelName) || "dianhuntt".equals(channelName)) {
            loginCallback.onResult(loginResult);
            return;
        } else if (channelName.contains("dianhun")) {
            loginCallback.onResult(loginResult);
            return;
        } else {
            // The cache flag must be exactly the string true to skip the check; any other value,
            // including an empty one, falls through to checkLogin.
            String doNotCheckLogin = CacheManager.getString("dh_do_not_check_login");
            if (!TextUtils.isEmpty(doNotCheckLogin) && "true".equals(doNotCheckLogin)) {
                loginCallback.onResult(loginResult);
                return;
            }
        }
        // Only channels that match none of the cases above reach server verification.
        checkLogin(context, channelId, loginurl, loginCallback);
    }

    //服务器登录验证
    public void checkLogin(Context context, int channelId, String loginurl, LoginCallback loginCallback) {
        // Defaults to no waiting spinner while the check runs.
        boolean isShowDialog = false;//true 显示等待圈圈
        checkLogin(context, channelId, loginurl, isShowDialog, loginCallback);
    }

    //服务器登录验证
    public void checkLogin(final Context context, int channelId, String loginurl, boolean isShowDialog, final LoginCallback loginCallback) {
        // The request body is loginParams, filled earlier by login. The reply leads to one of
        // three outcomes: a cancel-logoff dialog, an activation-code dialog, or the normal parse
        // of the login fields.
        DHAPI.loginCheck(context, channelId, loginParams, loginurl, new DHHttpCallBack<String>(context, isShowDialog) {
            {
                // Instance initializer: onStart runs as soon as this callback object is built,
                // which is before loginCheck receives it.
                onStart();
            }

            @Override
            public void onSuccess(final String json) {
                // The superclass handler runs first for every reply.
                super.onSuccess(json);
                Log.d("渠道loginCheck登录成功," + json);
                try {
                    // A reply that is not JSON, or has no integer result, throws here. The catch
                    // below logs it, and the code falls through to parseLoginResult, which then
                    // returns false.
                    JSONObject jobj = new JSONObject(json);
                    int result = jobj.getInt("result");

                    //注销流程
                    if (result == 11035) {
                        // uid and token are captured now because the continue button posts them
                        // when it cancels the pending logoff.
                        final String accountid = jobj.optString("uid", "");
                        final String token = jobj.optString("token", "");

                        AlertDialog.Builder builder = null;
                        // The dialog uses the given context with a device-default light alert
                        // theme, and all of its texts come from string resources.
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

                        String title = DHResourceUtils.getString("dh_tips", context);
                        String content = DHResourceUtils.getString("dh_account_in_destory", context);
                        String bt_left = DHResourceUtils.getString("dh_cancel", context);
                        String bt_rigth = DHResourceUtils.getString("dh_continue", context);
                        AlertDialog alert;
                        alert = builder.setTitle(title)
                                .setMessage(content)
                                .setNegativeButton(bt_left, new DialogInterface.OnClickListener() {
                                    // Cancel ends the login with -1 and the fixed message force
                                    // close.
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (loginCallback != null) {
                                            loginCallback.onFailed(-1, "force close");
                                        }
                                    }
                                })
                                .setPositiveButton(bt_rigth, new DialogInterface.OnClickListener() {
                                    // Continue posts a cancellogoff request to the URL looked up
                                    // under guesturl, and the outcome of that request alone
                                    // decides whether the login completes.
                                    public void onClick(DialogInterface dialog, int id) {
                                        // 关闭注销，重新登录loginCheck
                                        ConcurrentHashMap<String, String> param = new ConcurrentHashMap<String, String>();
                                        // ConcurrentHashMap rejects null values, so every value
                                        // put into this map must be non-null.
                                        param.put("action", "cancellogoff");
                                        param.put("appid", CacheManager.getString("dh_appId"));
                                        param.put("accountid", accountid);
                                        param.put("token", token);

                                        String url = DHUrl.queryUrl(context, "guesturl", null);
                                        // No spinner is shown for this request. A network failure
                                        // is reported as force close rather than with the
                                        // transport message.
                                        DHHttpUtils.post(context, url, param, new DHHttpCallBack<String>(context, false) {
                                            @Override
                                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                                if (loginCallback != null) {
                                                    loginCallback.onFailed(-1, "force close");
                                                }
                                            }

                                            @Override
                                            public void onSuccess(final String json) {
                                                Log.d("cancellogoff result: " + json);
                                                try {
                                                    // This reply is parsed on its own; the first
                                                    // loginCheck reply stays available as jobj and
                                                    // supplies the account fields.
                                                    JSONObject resultJobj = new JSONObject(json);
                                                    // This reply carries resultCode rather than result,
                                                    // and only 10000 counts as success.
                                                    int resultCode = resultJobj.getInt("resultCode");
                                                    if (resultCode == 10000) {
                                                        // 账号信息取自 loginCheck 的返回数据
                                                        String accountid = jobj.optString("uid", "");
                                                        // These steps mirror parseLoginResult, with two
                                                        // differences: uid and uname have no fallback keys,
                                                        // and no result field is checked.
                                                        String account = jobj.optString("uname", "");
                                                        String loginType = jobj.optString("logintype", "");
                                                        String token = jobj.optString("token", "");
                                                        String sign = jobj.optString("sign", "");
                                                        String memo = jobj.optString("memo", "");
                                                        String timestamp = jobj.optString("timestamp", "");
                                                        String region = jobj.optString("region");
                                                        String userinfo = jobj.optString("userinfo");
                                                        Log.d("memo:" + memo);
                                                        // The shared result is cleared before it is
                                                        // refilled, so no field from an earlier login
                                                        // survives.
                                                        loginResult.clear();
                                                        loginResult.logintype = loginType;
                                                        loginResult.token = token;
                                                        loginResult.sign = sign;
                                                        loginResult.memo = memo;
                                                        loginResult.timestamp = timestamp;
                                                        loginResult.region = region;
                                                        loginResult.userinfo = userinfo;
                                                        //游客登录
                                                        if (loginType.equals("LoginType_Quick_Visitor")) {
                                                            // Guest logins keep the account name in mobileinfo
                                                            // and the id in guestid, leaving accountid empty.
                                                            // The check below still tests the local accountid,
                                                            // so a guest with a nonzero uid passes.
                                                            loginResult.mobileinfo = account;
                                                            loginResult.guestid = accountid;
                                                        } else {
                                                            loginResult.accountid = accountid;
                                                            loginResult.account = account;
                                                        }
                                                        // An empty uid, or the string 0, fails the login
                                                        // even after a successful cancellation. By this
                                                        // point the shared result has already been
                                                        // overwritten.
                                                        if (TextUtils.isEmpty(accountid) || "0".equals(accountid)) {
                                                            if (loginCallback != null) {
                                                                loginCallback.onFailed(-1, "force close");
                                                            }
                                                            return;
                                                        }
                                                        // Saved only on success, as JSON of the whole shared
                                                        // result; submitOrder and buildTransData read this
                                                        // saved copy back later.
                                                        PlatformUtils.saveLoginInfo(context, DHJsonUtils.toJson(loginResult));
                                                        if (loginCallback != null) {
                                                            loginCallback.onResult(loginResult);
                                                        }
                                                    } else {
                                                        // Any other resultCode passes the raw reply on to
                                                        // the caller.
                                                        if (loginCallback != null) {
                                                            loginCallback.onFailed(-1, json);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    // A reply that is not JSON, or has no resultCode, is
                                                    // reported with the raw reply text.
                                                    Log.e("DHPlatfromCfg loginCheck Exception:" + e.toString());
                                                    if (loginCallback != null) {
                                                        loginCallback.onFailed(-1, json);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }).create();
                        // Returning here leaves the outcome to the dialog buttons. Without the
                        // return, the normal parse below would also run on this reply.
                        alert.show();
                        return;
                    } else if (jobj.optInt("result") == 11036) {
                        String tips = DHResourceUtils.getString("dh_account_destoryed", context);
                        DHUIHelper.ShowToast(context, tips);
                        Log.d("DHPlatform2dhunion guestLogin callback: {requestCode:1,resultCode:1,resultData:" + json + "}");
                        if (loginCallback != null) {
                            loginCallback.onFailed(-1, json);
                        }
                        return;
                    }
                    // Results 20 and 11004 open the activation-code dialog, built from the reply
                    // mapped through NativeLoginReturn. The login completes only after that dialog
                    // reports success.
                    if (result == 20 || result == 11004) {
                        //接口登录成功或注册成功后返回激活码
                        LoginReturn loginTmp = PlatformUtils.toLoginReturn(DHJsonUtils.fromJson(json, NativeLoginReturn.class));
                        ActivationCodeDialog activationCodeDialog = ActivationCodeDialog.newInstance(loginTmp);
                        activationCodeDialog.setDialogCallBack(new ActivationCodeDialog.DialogCallBack() {
                            @Override
                            public void onSuccess() {
                                if (loginCallback != null) {
                                    try {
                                        // parseLoginResult fills the shared result only when
                                        // result equals 1, so rewriting result to 1 lets it accept
                                        // a reply it would otherwise reject.
                                        jobj.put("result", 1);
                                    } catch (JSONException e) {
                                        Log.e("jobj put result exception:" + e.toString());
                                    }
                                    // Parsing can still fail here on an empty or 0 uid. In that
                                    // case the caller gets a failure message prefixed with an
                                    // activation-failed note.
                                    if (parseLoginResult(jobj.toString())) {
                                        PlatformUtils.saveLoginInfo(context, DHJsonUtils.toJson(loginResult));
                                        loginCallback.onResult(loginResult);
                                    } else {
                                        loginCallback.onFailed(-1, "激活失败:" + json);
                                    }
                                }

                            }

                            @Override
                            public void onFail() {
                                if (loginCallback != null) {
                                    loginCallback.onFailed(-1, "账号未激活");
                                }
                            }
                        });
                        // The context is cast to Activity, so this path requires checkLogin to
                        // have been called with an Activity context; any other Context type throws
                        // ClassCastException.
                        activationCodeDialog.showDialog((Activity) context, "activationCode");
                        return;
                    }
                } catch (JSONException e) {
                    // Only JSON errors are caught here; the flow then continues to the normal
                    // parse, which fails on the same text.
                    Log.e("DHPlatformCfg loginCheck exception:" + e.toString());
                }

                // Normal path: a reply with result 1 and a nonempty, non-0 uid or accountid
                // becomes the shared login result. It is saved locally before the caller is told.
                if (parseLoginResult(json)) {
                    PlatformUtils.saveLoginInfo(context, DHJsonUtils.toJson(loginResult));//保存登录信息到本地
                    if (loginCallback != null) {
                        loginCallback.onResult(loginResult);
                    }
                } else {
                    // On failure, the server's resultInfo is shown as a toast when it is present
                    // and nonempty. getString throws when the key is missing, the catch swallows
                    // that, and the caller still receives the raw reply.
                    try {
                        JSONObject jobj = new JSONObject(json);
                        String resultInfo = jobj.getString("resultInfo");
                        if (!TextUtils.isEmpty(resultInfo)){
                            DHUIHelper.ShowToast(context, resultInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (loginCallback != null) {
                        loginCallback.onFailed(-1, json);
                    }

                }
            }

            @Override
            public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The framework's connection-failed notice is shown. The caller receives -1
                // instead of the transport errorNo, together with the transport message.
                DHUIHelper.showConnectionFailed(context, strMsg);
                if (loginCallback != null) {
                    loginCallback.onFailed(-1, strMsg);
                }
            }
        });
    }

    /**
     * 验证身份证接口
     */
    public void checkIdCard(Context context, String cpdata, LoginCallback loginCallback) {
        // Posts a checkIDCard action to the login-check URL, adding the current account id and
        // token to the caller's cpdata JSON.
        Bundle data = DHFramework.getInstance().getConf(context).DATA;
        ConcurrentHashMap<String, String> param = new ConcurrentHashMap<String, String>();
        int channelId = data.getInt("dh_channelId");
        int appId = getConfigData(context).getInt("dh_appId");
        param.put("action", "checkIDCard");
        // If cpdata is not valid JSON, the catch skips every field after action, so the request
        // goes out with only the action parameter.
        try {
            JSONObject cpdataJobj = new JSONObject(cpdata);
            // Appending an empty string turns a null account id into the text null instead of
            // throwing.
            cpdataJobj.put("uid", getLoginResult().accountid + "");
            cpdataJobj.put("token", getLoginResult().token);
            param.put("cpdata", cpdataJobj.toString());
            param.put("appid", appId + "");
            param.put("channel", channelId + "");
            // isdebug is the config's dh_eng flag written as the text true or false.
            param.put("isdebug", data.getBoolean("dh_eng") + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String loginurl = DHUrl.loginCheckUrl(context);
        DHHttpUtils.post(context, loginurl, param, new DHHttpCallBack<String>(context, false) {

            @Override
            public void onSuccess(final String json) {
                super.onSuccess(json);
            }

            @Override
            public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }


    /**
     * 解析登录结果
     */
    public boolean parseLoginResult(String json) {
        // Fills the shared result from a login reply. Returns true only when the reply parses,
        // result is exactly 1, and the resolved account id is neither empty nor 0.
        JSONObject jobj = null;
        try {

            jobj = new JSONObject(json);

            // getInt throws when result is missing or not numeric; that ends in the catch and
            // returns false.
            int result = jobj.getInt("result");


            // Returning here for any result other than 1 leaves the shared result untouched, so a
            // failed reply does not wipe an existing login.
            if (result != 1) {
                return false;
            }

            // uid is preferred, with accountid as fallback; uname and account work the same way.
            // Example: uid empty and accountid 42 resolves to 42 and returns true, while uid 0
            // resolves to 0 and returns false.
            String accountid = jobj.optString("uid", "");
            if (accountid.isEmpty()) {
                accountid = jobj.optString("accountid", "");
            }
            String account = jobj.optString("uname", "");
            if (account.isEmpty()) {
                account = jobj.optString("account", "");
            }
            String loginType = jobj.optString("logintype", "");
            String token = jobj.optString("token", "");
            String sign = jobj.optString("sign", "");
            String memo = jobj.optString("memo", "");
            String timestamp = jobj.optString("timestamp", "");
            // org.json's optString without a default yields an empty string for a missing key, and
            // buildTransData and submitOrder test region for emptiness.
            String region = jobj.optString("region");
            String userinfo = jobj.optString("userinfo");
            Log.d("memo:" + memo);
            // Clearing first means any field absent from this reply ends up at its cleared value
            // rather than keeping a prior login's value.
            loginResult.clear();
            loginResult.logintype = loginType;
            loginResult.token = token;
            loginResult.sign = sign;
            loginResult.memo = memo;
            loginResult.timestamp = timestamp;
            loginResult.region = region;
            loginResult.userinfo = userinfo;
            //游客登录
            if (loginType.equals("LoginType_Quick_Visitor")) {
                // Guest logins store the name and id in mobileinfo and guestid instead, but the
                // success test below still uses the local accountid, so it applies to guests too.
                loginResult.mobileinfo = account;
                loginResult.guestid = accountid;
            } else {
                loginResult.accountid = accountid;
                loginResult.account = account;
            }
            // The shared result is already overwritten before this check, so a false return here
            // still replaces the previous login data.
            if (TextUtils.isEmpty(accountid) || "0".equals(accountid)) {
                return false;
            } else {
                return true;
            }
        } catch (JSONException e) {
            // A parse error can only be thrown before the clear step, so in that case the shared
            // result stays unchanged and false is returned.
            new DHException(e).log();
            return false;
        }


    }

    /**
     * Maps the caller's purchase info onto a new DHTransData for the order endpoints. It fills in
     * the default URL and channel, the game id, the retry count, and a region chosen with help
     * from the saved login info.
     */
    private DHTransData buildTransData(Context context, int channelId, String payurl, DHPlatformPayInfo dalvadexPayInfo) {
        // An empty payurl falls back to the request-order URL; requestCpOrder instead falls back
        // to the order URL.
        if (DHTextUtils.isEmpty(payurl)) {
            payurl = DHUrl.getRequestOrderUrl(context);
        }
        // -1 means use the channel that login persisted through PlatformUtils.saveChannelId.
        if (channelId == -1) {
            channelId = PlatformUtils.getChannelId(context);
        }
        int appId = getConfigData(context).getInt("dh_appId"); //当前游戏
        int area_id = dalvadexPayInfo.getAreaId();//区服务ID
        String userId = dalvadexPayInfo.getUid();//区服务登录账号
        String roleId = dalvadexPayInfo.getRoleId();//角色ID
        String proId = dalvadexPayInfo.getProId(); //商品ID
        int proNum = dalvadexPayInfo.getProNum();//商品数量
        int price = dalvadexPayInfo.getPrice();//购买商品单价 ，金额
        DHTransData tmpData = new DHTransData();
        tmpData.setGameid(appId + "");
        // The configured dh_appId is the default game id, replaced by the purchase info's own game
        // id when that is nonempty.
        String gameId = dalvadexPayInfo.getGameid();
        if (!DHTextUtils.isEmpty(gameId)) {
            tmpData.setGameid(dalvadexPayInfo.getGameid());
        }
        Log.e("支付游戏ID:" + dalvadexPayInfo.getGameid());
        tmpData.setAreaid(area_id + "");
        tmpData.setUserid(userId);
        tmpData.setUsername(dalvadexPayInfo.getUname());
        tmpData.setRoleid(roleId);
        tmpData.setProid(proId + "");
        tmpData.setProname(dalvadexPayInfo.getProName());
        tmpData.setPronum(proNum + "");
        tmpData.setPrice(price + "");
        tmpData.setChannel(channelId + "");
        tmpData.setMemo(dalvadexPayInfo.getMemo());
        tmpData.setSdkmemo(dalvadexPayInfo.getSdk_memo());
        tmpData.setPayurl(payurl);
        tmpData.setSdkClientOrder(dalvadexPayInfo.getSdkClientOrder());
        // The full purchase info is kept as JSON so the pay-order log entries can include it as
        // ori_pay_info.
        tmpData.setOriPayInfo(new Gson().toJson(dalvadexPayInfo));
        // Only dh_serverId values 9999 or 8888 set retryCount to 3 here; any other value leaves
        // DHTransData's own default.
        int discription = getConfigData(context).getInt("dh_serverId");
        if (discription == 9999 || discription == 8888) {
            tmpData.retryCount = 3;
        }
        tmpData.currency = dalvadexPayInfo.getCurrency();//货币
        tmpData.remark = dalvadexPayInfo.getRemark();
        // A purchase region of -1 means none was given; in that case the config's dh_mode, which
        // defaults to 1, is used.
        int region = dalvadexPayInfo.getRegion();//地域信息
        int mode = DHFramework.getInstance().getConf(context).DATA.getInt("dh_mode", 1);
        //替换region
        String logininfo = PlatformUtils.getLoginInfo(context);

        Gson gson = new Gson();
        DHPlatformLoginResult dalvadexLoginInfo = null;
        try {
            // A missing or unreadable saved login leaves this null, and tmpData.region is then not
            // set here at all; submitOrder repeats the lookup later.
            dalvadexLoginInfo = gson.fromJson(logininfo, DHPlatformLoginResult.class);
            Log.d("pay order request local logininfo  success  " + dalvadexLoginInfo.toString());
        } catch (Exception e) {
            Log.w("pay order wrrang  request local logininfo  fail  ");
        }

        if (dalvadexLoginInfo != null) {
            // The saved region wins when present, then the purchase region, then dh_mode. Example:
            // saved region empty, purchase region -1 and dh_mode 2 gives 2, while a saved region
            // of 3 gives 3 whatever the purchase says.
            if (TextUtils.isEmpty(dalvadexLoginInfo.region)) {
                tmpData.region = (region == -1 ? mode : region);
                Log.w("pay order region of meta  region ==   " + region);
            } else {
                Log.d("pay order region  setting of logininfo  region  == " + dalvadexLoginInfo.region);
                // The saved region must be integer text for parseInt to succeed.
                tmpData.region = Integer.parseInt(dalvadexLoginInfo.region);
            }
        }


        Log.d("request order:" + tmpData.toString());
        return tmpData;
    }

    /**
     * @param context        上下文
     * @param dalvadexPayInfo 购买商品参数
     */
    public void pay(Context context, DHPlatformPayInfo dalvadexPayInfo, PayCallback orderCallback) {
        // Channel -1 and an empty URL make buildTransData use the saved channel and the
        // request-order URL.
        pay(context, -1, "", dalvadexPayInfo, orderCallback);
    }

    /**
     * @param context        上下文
     * @param dalvadexPayInfo   购买商品参数
     * @param orderCallback  返回订单结果
     */
    public void pay(Context context, int channelId, String url, DHPlatformPayInfo dalvadexPayInfo, PayCallback orderCallback) {
        // The loading dialog appears before the openPay check, so the closed-pay branch must
        // dismiss it before returning.
        final DHLoadingDialog dialog = new DHLoadingDialog(context);
        dialog.showDialog();
        //开启关闭充值系统
        boolean openPay = getConfigData(context).getBoolean("openPay", true);
        // openPay defaults to true when the config has no such key.
        if (!openPay) {
            dialog.dismissDialog();
            orderCallback.onFailed(-1, "充值系统已关闭");
            return;
        }
        //----------添加充值的数据
        DHTransData data = buildTransData(context, channelId, url, dalvadexPayInfo);
        // requestOrder takes over the dialog and dismisses it on the final outcome.
        requestOrder(context, orderCallback, dialog, data);
    }

    /**
     * Submits the transaction as a request-order call without the HTTP spinner, relying on the
     * caller's loading dialog. On success the caller gets the DHTransData itself, now carrying the
     * server order id, rather than the order result.
     */
    public void requestOrder(Context context, PayCallback orderCallback, DHLoadingDialog dialog, DHTransData data) {
        submitOrder(context, data, true, false, new OrderCallback() {
            @Override
            public void onResult(DHPlatformOrderResult orderResult) {
                // A result of 1 with an empty order id still counts as a failure here and is
                // reported as a failed order add.
                String dh_order = orderResult.getDh_order();
                dialog.dismissDialog();
                if (!DHTextUtils.isEmpty(dh_order)) {
                    data.dhorder = dh_order;
                    data.isSDKOrder = false;
                    orderCallback.onResult(data);
                } else {
                    String errmsg = DHResourceUtils.getString("dh_err_add_order", context);
                    DHUIHelper.ShowToast(context, errmsg);
                    orderCallback.onFailed(-1, "add requested order db failed");
                }
            }

            @Override
            public void onFailed(int errorNo, final String strMsg) {
                // retryCount is decremented before the test. A count of 3 gives three
                // resubmissions (3 to 2, 1, 0), and the fourth failure takes it to -1 and reaches
                // the caller, so there are four attempts in all; the dialog stays up during
                // retries.
                data.retryCount--;
                if (data.retryCount >= 0) {
                    // Passing this reuses the same callback, so every retry shares one countdown
                    // on the same data object.
                    retryOrder(context, data, true, false, this);
                } else {
                    DHUIHelper.showConnectionFailed(context, strMsg);
                    dialog.dismissDialog();
                    orderCallback.onFailed(errorNo, strMsg);
                }
            }
        });
    }

    /**
     * PayCallback overload: the storing path, with the saved channel and the default URL.
     */
    public void startPay(Context context, DHPlatformPayInfo dalvadexPayInfo, PayCallback orderCallback) {
        startPay(context, -1, "", dalvadexPayInfo, orderCallback);
    }

    /**
     * OrderCallback overload: goes to startPayOrder, which has no retry and no local storage.
     */
    public void startPay(Context context, DHPlatformPayInfo dalvadexPayInfo, OrderCallback orderCallback) {
        startPayOrder(context, -1, "", dalvadexPayInfo, orderCallback);

    }

    /**
     * 请求订单并保存到本地
     */
    public void startPay(Context context, int channelId, String payurl, DHPlatformPayInfo dalvadexPayInfo, PayCallback orderCallback) {
        //开启关闭充值系统
        boolean openPay = DHMetaDataUtils.getMetaData(context).getBoolean("openPay", true);
        // Unlike pay and requestCpOrder, this path reads openPay from the manifest metadata rather
        // than the framework config, again defaulting to true.
        if (!openPay) {
            orderCallback.onFailed(-1, "充值系统已关闭");
            return;
        }
        //----------添加充值的数据
        DHTransData data = buildTransData(context, channelId, payurl, dalvadexPayInfo);
        // On success the order is stored locally, and the caller is told of success only if the
        // insert returned a positive row id.
        submitOrder(context, data, true, false, new OrderCallback() {
            @Override
            public void onResult(DHPlatformOrderResult orderResult) {
                // rowId stays 0 when the order id is empty, which also sends that case to the
                // failure branch below.
                long rowId = 0l;
                String dh_order = orderResult.getDh_order();
                if (!DHTextUtils.isEmpty(dh_order)) {
                    data.dhorder = dh_order;
                    // The order id is also cached under orderId.
                    CacheManager.put("orderId", dh_order);//临时保存订单号
                    data.isSDKOrder = false;
                    // insertOrder's return value decides success; 0 or less is treated as a failed
                    // database write.
                    rowId = TransDataDao.getInstance(context).insertOrder(data);
                    // 传输落库成功
                    DHLogger.d("530002::SDK_CLIENT_PAY_ORDER_SUCC", "401", DHLogJson.Json().log(dh_order).data("ori_pay_info", data.getOriPayInfo())
                            .data("sdk_client_order", data.getSdkClientOrder()).data("sdk_server_order", dh_order).data("cp_memo", data.getMemo()).toJson());
                } else {
                    // 获取订单号为空
                    Gson gson = new Gson();
                    // With no order id to log, the whole order result is logged as JSON in the
                    // failure event.
                    String result = gson.toJson(orderResult);
                    SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                    sdkCallbackBean.setResult(result);
                    String resultJson = new Gson().toJson(sdkCallbackBean);
                    DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401", DHLogJson.Json().log(resultJson).data("ori_pay_info", data.getOriPayInfo())
                            .data("sdk_client_order", data.getSdkClientOrder()).data("error_code", "orderNull").data("error_msg", "orderNull").data("cp_memo", data.getMemo()).toJson());
                }
                if (rowId > 0) {
                    orderCallback.onResult(data);
                } else {
                    String errmsg = DHResourceUtils.getString("dh_err_add_order", context);
                    DHUIHelper.ShowToast(context, errmsg);
                    orderCallback.onFailed(-1, "add requested order db failed");
                }


            }

            @Override
            public void onFailed(int errorNo, final String strMsg) {
                // Uses the same countdown as requestOrder: each failure decrements retryCount and
                // resubmits after one second until the count goes negative. The failure event is
                // logged only once, after the last attempt.
                data.retryCount--;
                if (data.retryCount >= 0) {
                    retryOrder(context, data, true, false, this);
                } else {
                    DHUIHelper.showConnectionFailed(context, strMsg);
                    orderCallback.onFailed(errorNo, strMsg);
                    // 记录支付失败日志
                    SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                    sdkCallbackBean.setErrCode(errorNo + "");
                    sdkCallbackBean.setErrMsg(strMsg);
                    String resultJson = new Gson().toJson(sdkCallbackBean);
                    DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401", DHLogJson.Json().log(resultJson).data("ori_pay_info", data.getOriPayInfo())
                            .data("sdk_client_order", data.getSdkClientOrder()).data("error_code", errorNo + "").data("error_msg", strMsg).data("cp_memo", data.getMemo()).toJson());
                }

            }
        });
    }

    /**
     * Builds the transaction and submits it once as a request-order call with the HTTP spinner.
     * Failures go straight to the caller, with no retry, storage or logging here.
     */
    public void startPayOrder(Context context, int channelId, String payurl, DHPlatformPayInfo dalvadexPayInfo, OrderCallback orderCallback) {
        DHTransData data = buildTransData(context, channelId, payurl, dalvadexPayInfo);
        submitOrder(context, data, true, true, orderCallback);
    }

    /**
     * 验证本地订单
     *
     * @param context       上下文
     * @param data          购买信息
     * @param orderCallback 验证回调
     */
    public void verifyOrder(Context context, final DHTransData data, final OrderCallback orderCallback) {
        // Resubmits a stored transaction to the order URL as a server-data request. It shows a
        // loading dialog and allows up to three retries one second apart.
        final DHLoadingDialog dialog = new DHLoadingDialog(context);
        dialog.showDialog();
        data.setPayurl(DHUrl.getOrderUrl(context));
        data.retryCount = 3;
        // The region set here can still be replaced inside submitOrder when the saved login info
        // has a nonempty region.
        data.region = RegionUtils.getRegion(context);
        Log.d("verify order:" + data.toString());
        submitOrder(context, data, false, false, new OrderCallback() {
            @Override
            public void onResult(DHPlatformOrderResult orderResult) {
                dialog.dismissDialog();
                orderCallback.onResult(orderResult);
            }

            @Override
            public void onFailed(int errorNo, final String strMsg) {
                // With retryCount 3 this allows four attempts; the final failure notice is shown
                // on the application context.
                data.retryCount--;
                if (data.retryCount >= 0) {
                    retryOrder(context, data, false, false, this);
                } else {
                    DHUIHelper.showConnectionFailed(context.getApplicationContext(), strMsg);
                    dialog.dismissDialog();
                    orderCallback.onFailed(errorNo, strMsg);
                }
            }
        });
    }

    /**
     * Background variant with no dialog. retryCount 10 with a 4000 ms wait allows up to eleven
     * attempts, about 40 seconds of waiting, before the caller hears of a failure.
     */
    public void retryVerifyOrder(Context context, final DHTransData data, final OrderCallback orderCallback) {
        data.setPayurl(DHUrl.getOrderUrl(context));
        data.retryCount = 10;
        submitOrder(context, data, false, false, new OrderCallback() {
            @Override
            public void onResult(DHPlatformOrderResult orderResult) {
                orderCallback.onResult(orderResult);
            }

            @Override
            public void onFailed(int errorNo, final String strMsg) {
                data.retryCount--;
                if (data.retryCount >= 0) {
                    retryOrderDelayed(context, data, 4000, this);
                } else {
                    orderCallback.onFailed(errorNo, strMsg);
                }
            }
        });
    }

    public void verifyGoogleOrder(Context context, final DHTransData data, final OrderCallback orderCallback) {
        data.setPayurl(DHUrl.getOrderUrl(context));
        // retryCount 2 gives three attempts spaced 4000 ms apart.
        data.retryCount = 2;
        Log.d("VerifyGoogleOrder url:" + data.getPayurl());
        submitOrder(context, data, false, false, new OrderCallback() {
            @Override
            public void onResult(DHPlatformOrderResult orderResult) {
                Log.d("VerifyGoogleOrder onresult:" + orderResult.getResult());
                orderCallback.onResult(orderResult);
            }

            @Override
            public void onFailed(int errorNo, final String strMsg) {
                data.retryCount--;
                if (data.retryCount >= 0) {
                    retryOrderDelayed(context, data, 4000, this);
                } else {
                    Log.d("VerifyGoogleOrder onFailed:" + errorNo + ",msg:" + strMsg);
                    orderCallback.onFailed(errorNo, strMsg);
                }
            }
        });
    }

    /**
     * Both short overloads pass isRequestOrder false, so submitOrder sends the server-data
     * parameter set.
     */
    public void requestCpOrder(Context context, DHPlatformPayInfo dalvadexPayInfo, OrderCallback orderCallback) {
        requestCpOrder(context, -1, "", dalvadexPayInfo, false, orderCallback);
    }

    public void requestCpOrder(Context context, int channelId, String payurl, DHPlatformPayInfo dalvadexPayInfo, OrderCallback orderCallback) {
        requestCpOrder(context, channelId, payurl, dalvadexPayInfo, false, orderCallback);

    }

    /**
     * 请求订单
     */
    public void requestCpOrder(Context context, int channelId, String payurl, DHPlatformPayInfo dalvadexPayInfo, boolean isRequestOrder, OrderCallback orderCallback) {
        // Order path for CP purchases. After the init and openPay checks, it either hands off to
        // requestCpOrderWithParams when isCP is set, or stores a pending transaction, submits it,
        // and deletes it on success.
        boolean isInit = isInitialized(context);
        if (!isInit) {
            orderCallback.onFailed(-1, "init params fail");
            return;
        }
        //开启关闭充值系统
        boolean openPay = getConfigData(context).getBoolean("openPay", true);
        if (!openPay) {
            orderCallback.onFailed(-1, "充值系统已关闭");
            return;
        }
        // This default is the order URL. The isCP branch does not use payurl; it posts to the CP
        // order URL instead.
        if (DHTextUtils.isEmpty(payurl)) {
            payurl = DHUrl.getOrderUrl(context);
        }
        boolean isCpPay = getConfigData(context).getBoolean("isCP", false);
        Log.e("isCp:" + isCpPay);
        if (isCpPay) {
            // The isCP path shows the HTTP spinner and does not touch TransDataDao.
            requestCpOrderWithParams(context, channelId, dalvadexPayInfo, true, orderCallback);
            return;
        }
        // The loading dialog stays up across retries and is dismissed either in onResult or on the
        // final failure.
        final DHLoadingDialog dialog = new DHLoadingDialog(context);
        dialog.showDialog();
        int appId = getConfigData(context).getInt("dh_appId"); //当前游戏
        int area_id = dalvadexPayInfo.getAreaId();//区服务ID
        String userId = dalvadexPayInfo.getUid();//区服务登录账号
        String roleId = dalvadexPayInfo.getRoleId();//角色ID
        String proId = dalvadexPayInfo.getProId(); //商品ID
        int proNum = dalvadexPayInfo.getProNum();//商品数量
        int price = dalvadexPayInfo.getPrice();//购买商品单价 ，金额

        if (channelId == -1) {
            channelId = PlatformUtils.getChannelId(context);
        }
        // Built field by field like buildTransData, with two differences: the game id is always
        // the configured dh_appId, and region is not set here, so submitOrder may fill it from the
        // saved login info.
        DHTransData tmpData = new DHTransData();
        tmpData.setGameid(appId + "");//当前游戏
        tmpData.setAreaid(area_id + "");
        tmpData.setUserid(userId);
        tmpData.setUsername(dalvadexPayInfo.getUname());
        tmpData.setRoleid(roleId);
        tmpData.setProid(proId + "");
        tmpData.setProname(dalvadexPayInfo.getProName());
        tmpData.setPronum(proNum + "");
        tmpData.setPrice(price + "");
        tmpData.setChannel(channelId + "");
        tmpData.setMemo(dalvadexPayInfo.getMemo());
        tmpData.remark = dalvadexPayInfo.getRemark();//扩展字段
        tmpData.setSdkmemo(dalvadexPayInfo.getSdk_memo());
        tmpData.currency = dalvadexPayInfo.getCurrency();
        tmpData.setSdkClientOrder(dalvadexPayInfo.getSdkClientOrder());
        tmpData.setPayurl(payurl);
        tmpData.setOriPayInfo(new Gson().toJson(dalvadexPayInfo));
        // The transaction is written to local storage before any network call; a nonpositive id
        // leaves the id unset.
        long tid = TransDataDao.getInstance(context).insertTrans(tmpData);
        if (tid > 0) {
            tmpData.setId(tid);
        }
        // Same dh_serverId test as in buildTransData for setting retryCount.
        int discription = getConfigData(context).getInt("dh_serverId");
        if (discription == 9999 || discription == 8888) {
            tmpData.retryCount = 3;
        }
        Log.d("add current trans, " + tmpData);
        final DHTransData transData = tmpData;
        // isRequestOrder comes from the caller and chooses which of the two parameter sets
        // submitOrder sends.
        submitOrder(context, transData, isRequestOrder, false, new OrderCallback() {
            @Override
            public void onResult(DHPlatformOrderResult orderResult) {
                //删除上传成功缓存信息
                TransDataDao.getInstance(context).deleteTrans(transData.getId());
                // The stored row is deleted by id only on success, so a transaction that runs out
                // of retries stays in storage.
                Log.d("del current trans, " + transData);
                dialog.dismissDialog();
                orderCallback.onResult(orderResult);
                //传输成功
                DHLogger.d("530002::SDK_CLIENT_PAY_ORDER_SUCC", "401", DHLogJson.Json().log(orderResult.getDh_order()).data("ori_pay_info", transData.getOriPayInfo())
                        .data("sdk_client_order", transData.getSdkClientOrder()).data("sdk_server_order", orderResult.getDh_order()).data("cp_memo", transData.getMemo()).toJson());
            }

            @Override
            public void onFailed(int errorNo, final String strMsg) {
                // Each failure decrements retryCount. Once the count goes negative, the failure is
                // logged, a toast is shown, and the caller is told.
                transData.retryCount--;
                if (transData.retryCount >= 0) {
                    retryOrder(context, transData, false, false, this);
                } else {
                    SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                    sdkCallbackBean.setErrCode(errorNo + "");
                    sdkCallbackBean.setErrMsg(strMsg);
                    String resultJson = new Gson().toJson(sdkCallbackBean);
                    DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401", DHLogJson.Json().log(resultJson).data("ori_pay_info", transData.getOriPayInfo())
                            .data("sdk_client_order", transData.getSdkClientOrder()).data("cp_memo", transData.getMemo()).data("error_code", errorNo + "").data("error_msg", strMsg).toJson());
                    // For errorNo -2, the reply's msg field is shown. A fixed pay-closed text is
                    // shown instead when msg is empty or the reply is not JSON.
                    if (errorNo == -2) {
                        try {
                            JSONObject jobj = new JSONObject(strMsg);
                            String msg = jobj.optString("msg", "");
                            if (msg.length() != 0) {
                                DHUIHelper.ShowToast(context, msg);
                            } else {
                                DHUIHelper.ShowToast(context, "当前游戏已关闭充值");
                            }
                        } catch (JSONException e) {
                            Log.e("返回数据不是json");
                            DHUIHelper.ShowToast(context, "当前游戏已关闭充值");
                        }
                    } else {
                        // For other codes, msg is shown when present, and otherwise the
                        // connection-failed notice; both paths then dismiss the dialog and report
                        // to the caller.
                        try {
                            JSONObject jobj = new JSONObject(strMsg);
                            String msg = jobj.optString("msg", "");
                            if (msg.length() != 0) {
                                DHUIHelper.ShowToast(context, msg);
                            } else {
                                DHUIHelper.showConnectionFailed(context, strMsg);
                            }
                        } catch (JSONException e) {
                            Log.d(e.toString());
                            Log.e("返回数据不是json:" + strMsg);
                            DHUIHelper.showConnectionFailed(context, strMsg);
                        }
                    }
                    dialog.dismissDialog();
                    orderCallback.onFailed(errorNo, strMsg);
                }
            }
        });
    }

    /**
     * Runs on the platform's transaction thread, so the one-second sleep does not block the
     * caller's thread; the resubmission keeps the original flags and callback.
     */
    private void retryOrder(final Context context, final DHTransData data, final boolean isRequestOrder, final boolean isShowDialog, final OrderCallback callback) {
        DHPlatform.getInstance().executeTransThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    Log.d("retry current trans, delay: " + 1000 + "ms, " + data);
                    submitOrder(context, data, isRequestOrder, isShowDialog, callback);
                } catch (InterruptedException e) {
                    // If the thread is interrupted during the sleep, the retry is not sent and the
                    // callback is not called again.
                    Log.e("interrupt upload, delay: " + 1000 + "ms, " + data);
                }
            }
        });
    }

    /**
     * Like retryOrder, but with a delay chosen by the caller, and it always resubmits as a
     * server-data request without a spinner, matching both of its callers.
     */
    private void retryOrderDelayed(final Context context, final DHTransData data, final long delay, final OrderCallback callback) {
        DHPlatform.getInstance().executeTransThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    Log.d("tryUpload, sleep: " + delay + "ms, " + data);
                    submitOrder(context, data, false, false, callback);
                } catch (InterruptedException e) {
                    Log.e("interrupt upload, delay:" + delay + "ms, " + data);
                }
            }
        });
    }

    /**
     * Posts a signed order directly to the CP order URL, bypassing DHTransData, local storage,
     * retries and submitOrder. The outcome is logged as a success or failure event.
     */
    public void requestCpOrderWithParams(final Context context, int channelId, final DHPlatformPayInfo dalvadexPayInfo, boolean isShowDialog, final OrderCallback orderCallback) {
        int appId = getConfigData(context).getInt("dh_appId"); //当前游戏
        String proId = dalvadexPayInfo.getProId(); //商品ID
        int price = dalvadexPayInfo.getPrice();//购买商品单价 ，金额
        String cpOrderId = dalvadexPayInfo.getCpOrderId();//cpOrderid
        String userId = dalvadexPayInfo.getUid();//游戏账号ID
        String roleId = dalvadexPayInfo.getRoleId();//角色ID
        int areaId = dalvadexPayInfo.getAreaId();//区服务ID

        // -1 again selects the channel that login saved.
        if (channelId == -1) {
            channelId = PlatformUtils.getChannelId(context);
        }

        // ConcurrentHashMap rejects null values, so fields put without string concatenation must
        // be non-null: role id, product id and name, memo, remark and CP order id. Values joined
        // with an empty string turn null into the text null.
        ConcurrentHashMap<String, String> param = new ConcurrentHashMap<String, String>();
        param.put("areaid", areaId + "");
        param.put("userid", userId + "");
        param.put("roleid", roleId);
        param.put("proid", proId);
        param.put("proname", dalvadexPayInfo.getProName());
        param.put("price", price + "");
        param.put("memo", dalvadexPayInfo.getMemo());
        param.put("remark", dalvadexPayInfo.getRemark());
        param.put("sdkmemo", dalvadexPayInfo.getSdk_memo() + "");
        param.put("cp_order_id", cpOrderId);
        param.put("channel", channelId + "");
        param.put("gameid", appId + "");
        // The local host IP is sent with each CP order.
        param.put("ip", DHDeviceUtils.getLocalHostIp());


        // 日志中不输出签名密钥
        String stringBuffer = appId + "." +
                "areaId" +
                "." +
                userId +
                "." +
                roleId +
                "." +
                proId +
                "." +
                "proNum" +
                "." +
                price +
                "." +
                channelId;
        // The text to be signed joins appId, the literal words areaId and proNum, userId, roleId,
        // proId, price and channelId with dots. Example: appId 100, userId u1, roleId r1, proId
        // p1, price 6 and channel 3 give 100.areaId.u1.r1.p1.proNum.6.3. Only this form is logged.
        Log.d("s:" + stringBuffer);

        // The same text with a key string appended after one more dot; this is the form that gets
        // hashed.
        stringBuffer = appId + "." +
                "areaId" +
                "." +
                userId +
                "." +
                roleId +
                "." +
                proId +
                "." +
                "proNum" +
                "." +
                price +
                "." +
                channelId +
                "." +
                "YOUR_SIGN_KEY";
        // The MD5 digest of the keyed text is sent as the sign parameter.
        String sign = DHSecurityUtils.getMd5(stringBuffer);
        param.put("sign", sign);
        // Currency is fixed to CNY here, whereas the DHTransData paths take it from the purchase
        // info.
        param.put("currency", "CNY");
        param.put("region", dalvadexPayInfo.getRegion() + "");
        String payurl = DHUrl.getCPOrderUrl(context);
        // Serialized once, so every log entry below carries the same purchase snapshot.
        final String oriPayInfo = new Gson().toJson(dalvadexPayInfo);
        DHHttpUtils.post(context, payurl, param, new DHHttpCallBack<String>(context, isShowDialog) {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                Gson gson = new Gson();
                try {
                    // A null parse result, as from an empty body, leaves errorNo at -1 and is
                    // treated as a failure.
                    DHPlatformOrderResult orderResult = gson.fromJson(json, DHPlatformOrderResult.class);
                    int errorNo = -1;
                    if (orderResult != null) {
                        errorNo = orderResult.getResult();
                    }
                    if (orderCallback != null) {
                        // Only result 1 succeeds. Every other code is logged as a failure event
                        // before the toast handling below.
                        if (errorNo == 1) {
                            orderCallback.onResult(orderResult);
                            // 支付成功日志
                            DHLogger.d("530002::SDK_CLIENT_PAY_ORDER_SUCC", "401", DHLogJson.Json().log(orderResult.getDh_order()).data("ori_pay_info", oriPayInfo)
                                    .data("sdk_client_order", dalvadexPayInfo.getSdkClientOrder()).data("sdk_server_order", orderResult.getDh_order()).data("cp_memo", dalvadexPayInfo.getMemo()).toJson());
                        } else {
                            SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                            sdkCallbackBean.setResult(json);
                            sdkCallbackBean.setErrCode(errorNo + "");
                            String resultJson = new Gson().toJson(sdkCallbackBean);
                            DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401", DHLogJson.Json().log(resultJson).data("ori_pay_info", oriPayInfo)
                                    .data("sdk_client_order", dalvadexPayInfo.getSdkClientOrder()).data("cp_memo", dalvadexPayInfo.getMemo()).data("error_code", errorNo + "").data("error_msg", json).toJson());
                            // 充值逻辑
                            if (errorNo == -2) {
                                // For -2, the reply's msg is shown, or a fixed pay-closed text
                                // when msg is empty or the reply is not JSON.
                                try {
                                    JSONObject jobj = new JSONObject(json);
                                    String msg = jobj.optString("msg", "");
                                    if (msg.length() != 0) {
                                        DHUIHelper.ShowToast(context, msg);
                                    } else {
                                        DHUIHelper.ShowToast(context, "当前游戏已关闭充值");
                                    }
                                } catch (JSONException e) {
                                    Log.e("返回数据不是json");
                                    DHUIHelper.ShowToast(context, "当前游戏已关闭充值");
                                }
                            } else {
                                // For other codes, a nonempty msg is shown as a toast. An empty
                                // msg or a non-JSON reply is reported to the caller with the raw
                                // reply.
                                try {
                                    JSONObject jobj = new JSONObject(json);
                                    String msg = jobj.optString("msg", "");
                                    if (msg.length() != 0) {
                                        DHUIHelper.ShowToast(context, msg);
                                    } else {
                                        orderCallback.onFailed(errorNo, json);
                                    }
                                } catch (JSONException e) {
                                    Log.e("返回数据不是json");
                                    orderCallback.onFailed(errorNo, json);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply fails the order with the exception's
                    // message and logs a failure event marked exception.
                    new DHException().log();
                    if (orderCallback != null) {
                        orderCallback.onFailed(-1, e.getLocalizedMessage());
                    }
                    SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                    sdkCallbackBean.setResult(json);
                    sdkCallbackBean.setErrMsg(e.toString());
                    String resultJson = new Gson().toJson(sdkCallbackBean);
                    DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401", DHLogJson.Json().log(resultJson).data("ori_pay_info", oriPayInfo)
                            .data("sdk_client_order", dalvadexPayInfo.getSdkClientOrder()).data("cp_memo", dalvadexPayInfo.getMemo()).data("error_code", "exception").data("error_msg", json).toJson());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, final String strMsg) {
                // Transport failures keep their own errorNo here, unlike the login check, which
                // reports -1.
                super.onFailure(t, errorNo, strMsg);
                if (orderCallback != null) {
                    orderCallback.onFailed(errorNo, strMsg);
                }
                SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                sdkCallbackBean.setErrCode(errorNo + "");
                sdkCallbackBean.setErrMsg(strMsg);
                String resultJson = new Gson().toJson(sdkCallbackBean);
                DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401", DHLogJson.Json().log(resultJson).data("ori_pay_info", oriPayInfo)
                        .data("sdk_client_order", dalvadexPayInfo.getSdkClientOrder()).data("cp_memo", dalvadexPayInfo.getMemo()).data("error_code", errorNo + "").data("error_msg", strMsg).toJson());
            }
        });
    }

    /**
     * 请求订单
     */
    public void submitOrder(Context context, DHTransData data, boolean isRequestOrder, boolean isShowDialog, OrderCallback orderCallback) {
        // This overload sends no extra parameters.
        submitOrder(context, data, null, isRequestOrder, isShowDialog, orderCallback);
    }

    /**
     * Common sender for the DHTransData paths. It completes the transaction from the saved login
     * info, picks the parameter set, adds the token and platform version, and posts to data's
     * payurl; result 1 goes to onResult and anything else to onFailed.
     */
    public void submitOrder(final Context context, final DHTransData data, ConcurrentHashMap<String, String> other_params, boolean isRequestOrder, boolean isShowDialog,
                            final OrderCallback orderCallback) {

        // The saved login info is read on every submission, so a retry also picks up a region or
        // account saved since the previous attempt.
        String logininfo = PlatformUtils.getLoginInfo(context);
        Gson gson = new Gson();
        DHPlatformLoginResult dalvadexLoginInfo = null;
        try {
            dalvadexLoginInfo = gson.fromJson(logininfo, DHPlatformLoginResult.class);
            Log.d("pay order request local logininfo  success  " + dalvadexLoginInfo.toString());
        } catch (Exception e) {
            Log.w("pay order wrrang  request local logininfo  fail  ");
        }

        if (dalvadexLoginInfo != null) {
            // A nonempty saved region overwrites data.region, including any value set by
            // buildTransData or verifyOrder; it must be integer text.
            if (!TextUtils.isEmpty(dalvadexLoginInfo.region)) {
                data.region = Integer.parseInt(dalvadexLoginInfo.region);
            }
            // An empty user id and name are filled from the saved login's accountid and account. A
            // saved guest login has an empty accountid, so it leaves the user id empty.
            if (TextUtils.isEmpty(data.getUserid())) {
                Log.d("userid 为空 , 使用最后一次登录保存的uid:" + dalvadexLoginInfo.accountid);
                data.setUserid(dalvadexLoginInfo.accountid);
            }
            if (TextUtils.isEmpty(data.getUsername())) {
                data.setUsername(dalvadexLoginInfo.account);
            }
        }

        ConcurrentHashMap<String, String> param;
        // isRequestOrder true sends the request-order parameter set and false sends the
        // server-data set; both come from DHTransData.
        if (isRequestOrder) {
            param = data.getRequestOrderData();
        } else {
            param = data.getServerData();
        }

        // The analytics event records the parameters before other_params, token and
        // platform_version are added.
        DHLogAgent.getInstance().onEvent(context, "Event_Pay", "requestorder:" + isRequestOrder, param.toString(), data.getUserid(), data.getAreaid(), data.getRoleid());
        if (other_params != null) {
            Log.d("添加额外的请求字段");
            // Extra parameters overwrite any same-named keys from the transaction.
            param.putAll(other_params);
        }
        Log.d("token:" + loginResult.token);
        // The token comes from the shared in-memory login result, not the saved copy, and it must
        // be non-null for the ConcurrentHashMap put.
        param.put("token", loginResult.token);
        param.put("platform_version", platformVersion);
        // The spinner follows isShowDialog; among the callers here, only startPayOrder sets it to
        // true.
        DHHttpUtils.post(context, data.getPayurl(), param, new DHHttpCallBack<String>(context, isShowDialog) {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                Log.d("getOrder result:" + json.toString());
                // An empty body ends handling here with an order-failed toast.
                if (TextUtils.isEmpty(json)) {
                    DHUIHelper.ShowToast(context, "下单失败");
                    return;
                }
                Gson gson = new Gson();
                try {
                    DHPlatformOrderResult orderResult = gson.fromJson(json, DHPlatformOrderResult.class);
                    // A null parse result leaves errorNo at -1, which goes to onFailed.
                    int errorNo = -1;
                    if (orderResult != null) {
                        errorNo = orderResult.getResult();
                    }
                    if (orderCallback != null) {
                        // Only result 1 is success. On failure the raw reply is passed on, so
                        // callers such as requestCpOrder can read its msg field.
                        if (errorNo == 1) {
                            orderCallback.onResult(orderResult);
                        } else {
                            orderCallback.onFailed(errorNo, json);
                        }
                        // After the callback, the server's msg is shown as a toast on both success
                        // and failure, except when the result is -200.
                        if (!TextUtils.isEmpty(orderResult.getMsg())) {
                            if (errorNo != -200) {
                                DHUIHelper.ShowToast(context, orderResult.getMsg());
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // Only Gson syntax errors are caught here; the caller receives -1 and the
                    // parser's message.
                    new DHException(e).log();
                    if (orderCallback != null) {
                        orderCallback.onFailed(-1, e.getLocalizedMessage());
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, final String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("getOrder onFailure:" + errorNo + ",msg:" + strMsg);
                // Transport failures are forwarded with their errorNo; the retry decision belongs
                // to the owner of the callback.
                if (orderCallback != null) {
                    orderCallback.onFailed(errorNo, strMsg);
                }
            }
        });
    }

    /**
     * 失败提示，仅调试模式下弹出
     */
    private void showLoginError(Context context, int errorNo, String strMsg) {
        // The toast appears only when dh_eng is true and the message is nonempty; the log line is
        // written in every case.
        boolean isEng = getConfigData(context).getBoolean("dh_eng", false);
        if (isEng) {
            if (!TextUtils.isEmpty(strMsg)) {
                DHUIHelper.ShowToast(context, strMsg);

            }
        }
        Log.e("失败code:" + errorNo + "|msg:" + strMsg);
    }

    /**
     * 获取海外充值页面支付方式 tags
     */
    public void requestOverseaPayType(Context context, DHPlatformPayInfo dalvadexPayInfo, DHHttpCallBack callback) {
        // Parses the saved login info only to log it; nothing from it goes into the request.
        String logininfo = PlatformUtils.getLoginInfo(context);
        Gson gson = new Gson();
        try {
            DHPlatformLoginResult dalvadexLoginInfo = gson.fromJson(logininfo, DHPlatformLoginResult.class);
            Log.d("pay order request local logininfo  success  " + dalvadexLoginInfo.toString());
        } catch (Exception e) {
            Log.w("pay order wrrang  request local logininfo  fail  ");
        }

        // Game id and user id come from the cache keys dh_appId and accountid rather than from the
        // purchase info, and, as with any ConcurrentHashMap, every value put must be non-null.
        ConcurrentHashMap<String, String> param = new ConcurrentHashMap<String, String>();
        param.put("op", "getpaytype");
        param.put("gameId", CacheManager.getString("dh_appId"));
        param.put("channel", PlatformUtils.getChannelId(context) + "");
        param.put("userId", CacheManager.getString("accountid"));
        param.put("roleLevel", dalvadexPayInfo.getRoleLevel() + "");
        param.put("packageName", context.getPackageName());
        param.put("deviceId", DHDeviceUtils.getDeviceMD5(context));
        param.put("language", DHDeviceUtils.getLanguage());
        param.put("areaId", dalvadexPayInfo.getAreaId() + "");
        param.put("proName", dalvadexPayInfo.getProName());
        param.put("roleId", dalvadexPayInfo.getRoleId());
        param.put("proId", dalvadexPayInfo.getProId());
        param.put("gameInfo", dalvadexPayInfo.getGameInfo());
        // If the package lookup fails, appVersion is left out and the request is still sent.
        try {
            PackageManager packageManager = context.getPackageManager();
            param.put("appVersion", packageManager.getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // sdkVersion and platformId are fixed texts sent with every pay-type query.
        param.put("sdkVersion", "2.81");
        param.put("memo", dalvadexPayInfo.getMemo());
        param.put("platformId", "1");
        postOverseaPay(context, param, callback);
    }

    /**
     * @param param    参数
     * @param callback callback
     */
    public void postOverseaPay(Context context, ConcurrentHashMap<String, String> param, DHHttpCallBack callback) {
        // Posts to the oversea pay URL and hands the caller's callback straight to the HTTP
        // utility, so it handles the reply directly.
        String url = DHUrl.getOverseaPayUrl(context);
        DHHttpUtils.post(context, url, param, callback);
    }
}
