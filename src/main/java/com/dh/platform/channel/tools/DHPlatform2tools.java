/*
 * Acts as a singleton plugin that serves the game's extended requests, each sent to execExtended
 * as a JSON string with event_type, event_key and jsonstring. execExtended stores the activity and
 * callback in fields and resets the X5 and system-browser flags from the parameters. It then
 * routes the request to policy dialogs, phone binding, web pages, account destruction, VIP
 * display, email binding, network tests or raw HTTP calls. Web flows first fetch a URL through
 * WebUtils, then open it in a DHWebviewDialog or the system browser. Most results return as
 * REQ_EXTENDED JSON through execCallback; account destruction reports REQ_LOGOUT. Because these
 * fields belong to one shared instance, each new execExtended call replaces what earlier pending
 * callbacks will read.
 */
package com.dh.platform.channel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.DALVADEXConst;
import com.dh.DALVADEXHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dianhun.DHAntiAddictHelper;
import com.dh.platform.channel.tools.binding.DHBindingPhone;
import com.dh.platform.channel.tools.network.SelfTester;
import com.dh.platform.channel.tools.task.MTRTask;
import com.dh.platform.channel.tools.ui.DHWebviewDialog;
import com.dh.platform.channel.tools.ui.EmailBandDialog;
import com.dh.platform.channel.tools.ui.VNIdcardDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.PlatformUtils;
import com.dh.platform.utils.WebUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dh.plugin.PluginInfo;
import com.dh.server.DHUrl;
import com.dh.traceping.tools.task.TaskPriority;
import com.dalvadex.widget.vip.VipDisplay;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so INSTANCE, reached through getInstance, is the only object of this
 * class.
 */
public class DHPlatform2tools extends IDHPlatformUnion {

    /**
     * Used only by the forceUpdateGame logs.
     */
    private static final String TAG = "DHUnion#tools";
    /**
     * Set on every execExtended call and read later by async callbacks, execCallback,
     * destroySuccess and destroyFail. Those paths check it for null where it may not be set yet.
     */
    private IDHSDKCallback mDalvadexCallback;
    /**
     * Set by execExtended; openWebview, openSystemBrowser, getUrl and the web flows depend on it,
     * so execExtended must run before any of them.
     */
    private Activity mActivity;
    /**
     * Reset to false at the start of every execExtended call. It is then set from the useX5Webview
     * parameter, or forced true for the questionnaire key when QbSdk can be loaded.
     */
    private boolean useX5Webview = false;
    /**
     * Reset per execExtended call. Only the success path of showWebviewByKey reads it; the browser
     * and destroyAccount flows ignore it.
     */
    private boolean useSystemBrowser = false;

    static {
        // Runs once, when the class is initialized, before INSTANCE is created. The registered
        // observer's init does nothing, and its initType returns 1001.
        InitManager.registerObserver(new CacheManager.Observer() {
            @Override
            public void init(Context context) {

            }

            @Override
            public int initType() {
                return 1001;
            }
        });
    }

    /**
     * x5inited becomes true only inside onCoreInitFinished. canUseX5 becomes true as soon as the
     * QbSdk class can be loaded, before initialization finishes.
     */
    private static boolean x5inited = false, canUseX5 = false;

    /**
     * Does nothing when QbSdk is absent. Once the core reports ready, later calls return early.
     * Calls made before onCoreInitFinished fires pass the guard and apply the settings and
     * environment setup again.
     */
    public static void initX5(Context context) {
        if (isPresent("com.tencent.smtt.sdk.QbSdk")) {
            canUseX5 = true;

            if (x5inited) {
                return;
            }

            Log.d("init x5 webview");

            // 在调用TBS初始化、创建WebView之前进行如下配置；
            //【预下载开关】
            QbSdk.setDownloadWithoutWifi(true);
            //【优化相关】
            final HashMap<String, Object> opt = new HashMap<String, Object>();
            // 调整cpu优化策略
            opt.put("use_speedy_classloader", true);
            opt.put("use_dexloader_service", true);
            QbSdk.initTbsSettings(opt);

            // x5内核初始化接口
            QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    // The early return above takes effect only from this async callback onward.
                    x5inited = true;
                    Log.d("onCoreInitFinished");
                }

                // Only logs. A false isX5 changes neither canUseX5 nor useX5Webview.
                @Override
                public void onViewInitFinished(boolean isX5) {
                    //x5內核是否初始化成功
                    Log.d("onViewInitFinished isx5:" + isX5);
                }
            });

        }
    }

    /**
     * Probes through the current thread's context class loader and turns ClassNotFoundException
     * into false. initX5, openWebview and showWebviewByKey use it to check that QbSdk is
     * available.
     */
    public static boolean isPresent(String className) {
        try {
            Thread.currentThread().getContextClassLoader().loadClass(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private DHPlatform2tools() {
    }

    private static final DHPlatform2tools INSTANCE = new DHPlatform2tools();

    public static DHPlatform2tools getInstance() {
        return INSTANCE;
    }

    @Override
    public String sdkVersion() {
        // Always yields "1.0.12": "1.0." joined with 12.
        int sdkVer = 12;
        String versionName = "1.0." + sdkVer;
        return versionName;
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo dalvadexPayInfo, IDHSDKCallback dalvadexCallback) {

    }

    /**
     * 实名认证接口，非中国地区使用身份证对话框
     *
     * @param activity
     * @param callback
     */
    @Override
    public void realNameAuth(Activity activity, final IDHSDKCallback callback) {

        // Outside China, a VNIdcardDialog collects the ID. In China, DHAntiAddictHelper handles
        // it. Both paths answer the callback passed in here, not mDalvadexCallback, and neither
        // changes mActivity.
        if (!DHAPPUtils.isChina(activity)) {
            // The listener captures this dialog so that each outcome can dismiss it.
            final VNIdcardDialog dialog = VNIdcardDialog.newInstance("xxx");
            dialog.setMessageListener(new MessageListener() {
                @Override
                public void onSuccess(int code, String msg) {
                    // Dialog code 1 maps to result 0 (success). Any other code, or a failure, maps
                    // to 1. Both paths report REQ_REAL_NAME and dismiss the dialog.
                    if (code == 1) {
                        callback.onDALVADEXResult(DALVADEXConst.REQ_REAL_NAME, 0, msg);
                    } else {
                        callback.onDALVADEXResult(DALVADEXConst.REQ_REAL_NAME, 1, msg);
                    }
                    dialog.dismissDialog();
                }

                // Any failure code is reported as result 1 with the dialog's message.
                @Override
                public void onFail(int code, String msg) {
                    callback.onDALVADEXResult(DALVADEXConst.REQ_REAL_NAME, 1, msg);
                    dialog.dismissDialog();
                }
            });
            // The listener is attached before the dialog is shown, so no result is missed.
            dialog.showDialog(activity, "11");
        } else {
            // The caller's callback is handed over unchanged, so the helper reports its own result
            // codes.
            DHAntiAddictHelper.getInstance().realNameAuth(activity, callback);
        }
    }

    private String getUrl() {
        String url = DHUrl.queryUrl(mActivity, "loginHost", null);
        url = url + "/selfServiceQuery/index.html";
        Log.d(url);
        return url;
    }

    private void openSystemBrowser(String url) {
        if (url.startsWith("http")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            mActivity.startActivity(intent);
        } else {
            DHUIHelper.ShowToast(mActivity, "URL异常");
        }
    }

    /**
     * Both branches show the same dialog and differ only in the X5 flag on the bean. A request for
     * X5 without the QbSdk class falls back to the standard WebView.
     */
    public void openWebview(ShowWebViewBean bean){

        Log.d("openWebview: "+ bean.getUrl() );

        if (useX5Webview && isPresent("com.tencent.smtt.sdk.QbSdk")) {
            bean.setUseX5webview(true);
            DHWebviewDialog.show(mActivity, bean);
        } else {
            bean.setUseX5webview(false);
            DHWebviewDialog.show(mActivity, bean);
        }


    }

    /**
     * Parses jsonstring again rather than reusing execExtended's paramObj, so useX5Webview and
     * useSystemBrowser stay in the body sent to the server. An empty or invalid string throws
     * JSONException and is reported as event failure "json异常".
     */
    private void showWebviewByKey(final String event_key, final String event_type, String jsonstring) {
        JSONObject obj;

        try {
            obj = new JSONObject(jsonstring);

            // A questionnaire stores its parameters under AQ_INFO and turns X5 on whenever the
            // class exists, even if the game passed useX5Webview false. personalInformation and
            // serviceCenter store under UF_INFO. Other keys store nothing.
            switch (event_key) {
                case "questionnaire":
                    PluginInfo.putInfo("AQ_INFO", obj);

                    if (isPresent("com.tencent.smtt.sdk.QbSdk")) {
                        useX5Webview = true;
                    }
                    break;

                case "personalInformation":
                case "serviceCenter":
                    PluginInfo.putInfo("UF_INFO", obj);
                    break;
            }

            // Computed from the key before the request, so the async callback below can capture
            // them.
            final boolean needBottomBar = WebUtils.isNeedBottomBar(event_key);
            boolean showRefreshBtn = WebUtils.isShowRefreshBtn(event_key);
            boolean showBackFowardBtn = WebUtils.isShowBackForwardBtn(event_key);

            // A reply with code 1 carries the page address in msg. Any other code, or a transport
            // failure, goes back to the game as an event failure with result 1.
            WebUtils.requestUrlByKey(mActivity, event_key, obj.toString(), new WebUtils.RequestCallback() {

                @Override
                public void onSuccess(int code, String msg) {
                    if (code == 1) {
                        // The server value goes through buildDestUrl before it is opened.
                        String desUrl = PlatformUtils.buildDestUrl(msg);
                        Log.d("url:" + desUrl);

                        // Read when the reply arrives, not when the request was sent, so an
                        // execExtended call in between resets it to false.
                        if (useSystemBrowser) {
                            openSystemBrowser(desUrl);
                        } else {
                            // 设置默认横竖屏
                            boolean isLandscape = getIsLandScapeFromGameParam(obj);

                            // Every page opened here gets the account-destruction listener. Page
                            // code 0 or 101 triggers destroySuccess. Any other code calls
                            // destroyFail. A page failure is reported as REQ_LOGOUT result 1.
                            ShowWebViewBean bean = new ShowWebViewBean.ShowWebviewBeanBuilder(desUrl, needBottomBar, isLandscape)
                                    .showBackFowardBtn(showBackFowardBtn)
                                    .setListener(new MessageListener() {
                                        @Override
                                        public void onSuccess(int code, String msg) {
                                            if (code == 0 || code == 101) {
                                                // 销毁账号
                                                destroySuccess();
                                            } else {
                                                destroyFail(msg);
                                            }
                                        }

                                        @Override
                                        public void onFail(int code, String msg) {
                                            if (mDalvadexCallback != null) {
                                                mDalvadexCallback.onDALVADEXResult(DALVADEXConst.REQ_LOGOUT, 1, msg);
                                            }
                                        }
                                    })
                                    .showRrefreshBtn(showRefreshBtn).build();

                            // Uses mActivity as it stands when the reply arrives.
                            openWebview(bean);
                        }
                    } else {
                        // A non-1 code, for example 0, reaches the game as result 1 with the
                        // server message.
                        execCallback(event_type, 1, msg);
                    }
                }

                @Override
                public void onFail(String msg) {
                    execCallback(event_type, 1, msg);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            execCallback(event_type, 1, "json异常");
        }
    }

    /**
     * Starts from false and becomes true if the cached "isLandScape" text is "true". A game
     * "isLandscape" key overrides the cache: only "1" means landscape. For example, cache "true"
     * with param "0" gives false; cache "true" with a null obj gives true. The two keys differ in
     * case. Any exception is logged, and the value reached so far is returned.
     */
    private boolean getIsLandScapeFromGameParam(JSONObject obj){
        boolean isLandscape = false;
        try {

            // 先取CacheManager中，默认横竖屏

            if ("true".equals(CacheManager.getString("isLandScape"))) {
                isLandscape = true;
            }

            if (obj != null && obj.has("isLandscape")) {
                String isLandScapeFlag = obj.optString("isLandscape", "0");
                isLandscape = isLandScapeFlag.equals("1");
            }
        } catch (Exception ex) {
            android.util.Log.e("DHPlatform2tools", "getIsLandScapeFromGameParam except:" + ex.toString());
        }
        return isLandscape;
    }

    /**
     * Sets the destroyedAccount cache flag before logging out, so the flag holds even if logout
     * fails. It then runs the platform logout on mActivity. A REQ_LOGOUT code 0 is renamed to
     * "destroyAccount success"; any other result is passed on as is.
     */
    private void destroySuccess() {
        DHLogger.d("000000::SDK_CLIENT_ACCOUNT_CANCELLATION", "401", DHLogJson.Json().log("destroyAccount success").toJson());
        CacheManager.put("destroyedAccount", "true");
        // 通知游戏注销完成
        DALVADEXHelper.getInstance().getPlatform().logout(mActivity, new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int type, int code, String data) {

                Log.d("destroySuccess callback:" + type + "," + code + "," + data);

                if (mDalvadexCallback != null) {
                    // logout成功时返回destroyAccount success，否则透传结果
                    if (type == DALVADEXConst.REQ_LOGOUT && code == 0) {
                        mDalvadexCallback.onDALVADEXResult(DALVADEXConst.REQ_LOGOUT, 0,
                                "destroyAccount success");
                    } else {
                        mDalvadexCallback.onDALVADEXResult(type, code, data);
                    }
                } else {
                    Log.d("mDalvadexCallback is null");
                }
            }
        });
    }

    /**
     * Reports REQ_LOGOUT result 1 with the page's message. Nothing is cached, and no logout
     * happens.
     */
    private void destroyFail(String msg) {
        DHLogger.e("000000::SDK_CLIENT_ACCOUNT_CANCELLATION", "401", DHLogJson.Json().log("destroyAccount fail").toJson());
        if (mDalvadexCallback != null) {
            mDalvadexCallback.onDALVADEXResult(DALVADEXConst.REQ_LOGOUT, 1, msg);
        }
    }

    /**
     * Every result here goes out as REQ_EXTENDED with the event name echoed back, for example
     * {"event_type":"browser","data":"..."}. The key becomes methodName when
     * PluginInfo.useMethodName is set. With no callback stored, the result is only logged.
     */
    private void execCallback(final String event_type, final int result, String data) {
        JSONObject reobj = new JSONObject();
        try {
            // For example, with useMethodName set, event "sendemail" and data "ok" become
            // {"methodName":"sendemail","data":"ok"}.
            reobj.put((PluginInfo.useMethodName ? "methodName" : "event_type"), event_type);
            reobj.put("data", data);
            if (mDalvadexCallback != null) {
                mDalvadexCallback.onDALVADEXResult(DALVADEXConst.REQ_EXTENDED, result, reobj.toString());
            } else {
                Log.d("mDalvadexCallback is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 扩展方法
     */
    @Override
    public void execExtended(final Activity activity, String info, final IDHSDKCallback dalvadexCallback) {
        // These fields are overwritten on each call, and the flags are reset so each request picks
        // its own. Callbacks from earlier requests that are still pending will read these new
        // values.
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;
        useX5Webview = false;
        useSystemBrowser = false;

        Log.d("execExtended:" + info);
        try {
            // Invalid info throws here and ends in the outer catch: a printed stack trace and no
            // callback.
            JSONObject obj = new JSONObject(info);
            // optString returns "" for missing keys, so the switches below see an empty string,
            // never null.
            final String event_type = obj.optString("event_type");
            final String event_key = obj.optString("event_key");
            final String jsonstring = obj.optString("jsonstring");
            JSONObject paramObj = null;

            // paramObj stays null when jsonstring is empty. An invalid jsonstring throws here and
            // ends the whole call before dispatch.
            if (!TextUtils.isEmpty(jsonstring)) {
                paramObj = new JSONObject(jsonstring);
                // Both flags are removed from paramObj, so handlers that receive paramObj never
                // see them. Handlers that parse the raw jsonstring still do.
                if (paramObj.has("useX5Webview")) {
                    useX5Webview = paramObj.optBoolean("useX5Webview", false);
                    paramObj.remove("useX5Webview");
                }

                if (paramObj.has("useSystemBrowser")) {
                    useSystemBrowser = paramObj.optBoolean("useSystemBrowser", false);
                    paramObj.remove("useSystemBrowser");
                }
            }

            // An empty event type returns here after the fields and flags have already been
            // replaced.
            if (TextUtils.isEmpty(event_type)) {
                Log.d("event_type is null");
                return;
            }
            Log.d("event_type:" + event_type);

            // Any event type not listed below falls through with no callback.
            switch (event_type) {
                case "showPolicyDialogByKey":
                    UserAgreedUtils.getInstance(mActivity).showLinkDialogByKey(event_key);
                    break;
                case "showChildrenPrivacyPolicy":
                    // Fixed link indices: user agreement 0, privacy policy 1, children's privacy
                    // policy 2.
                    UserAgreedUtils.getInstance(mActivity).showLinkDialogByIndex(2);
                    break;
                case "networkCheck":
                    SelfTester.start(activity);
                    break;
                // region 绑定手机相关
                case "bindUserPhone":
                    // Defaulting to an empty object means the DHBindingPhone handlers never get
                    // null. They reply on the caller's callback directly. querySecurity maps to
                    // querySafe and bindSecurity to bindSafe. An unknown key reports
                    // REQ_BIND_PHONE result 1.
                    if (paramObj == null) {
                        paramObj = new JSONObject();
                    }
                    Log.d("event_key: " + event_key);
                    switch (event_key) {
                        case "query":
                            DHBindingPhone.query(activity, paramObj, dalvadexCallback);
                            break;
                        case "delegate":
                            DHBindingPhone.delegate(activity, paramObj, dalvadexCallback);
                            break;
                        case "send":
                            DHBindingPhone.send(activity, paramObj, dalvadexCallback);
                            break;
                        case "bind":
                            DHBindingPhone.bind(activity, paramObj, dalvadexCallback);
                            break;
                        case "querySecurity":
                            DHBindingPhone.querySafe(activity, paramObj, dalvadexCallback);
                            break;
                        case "bindSecurity":
                            DHBindingPhone.bindSafe(activity, paramObj, dalvadexCallback);
                            break;
                        default:
                            mDalvadexCallback.onDALVADEXResult(DHBindingPhone.REQ_BIND_PHONE, 1, "找不到目标事件");
                            break;
                    }
                    break;
                // endregion
                case "showPrivacyPolicy":
                    UserAgreedUtils.getInstance(mActivity).showLinkDialogByIndex(1);
                    break;
                case "showUserAgreement":
                    UserAgreedUtils.getInstance(mActivity).showLinkDialogByIndex(0);
                    break;
                case "jumpOtherApp":
                    Log.d("event_key:" + event_key);
                    if (event_key.contains("://")) {
                        WebUtils.openAppByScheme(mActivity, event_key);
                    } else {
                        WebUtils.openAppByPackage(mActivity, event_key);
                    }
                    break;
                case "showWebviewByKey":
                    Log.d("event_key: " + event_key);
                    Log.d("jsonstring: " + jsonstring);

                    // The event type is passed along so replies name the event the game sent.
                    showWebviewByKey(event_key, event_type, jsonstring);
                    break;
                case "showPersonalInformation":
                    Log.d("event_key: " + event_key);

                    // Always uses the personalInformation key whatever event_key holds, while
                    // replies carry "showPersonalInformation".
                    showWebviewByKey("personalInformation", event_type, jsonstring);
                    break;
                case "destroyAccount": {
                    // Builds the page address by appending parameters to the unregisturl base
                    // exactly as written, each starting with &. For example, base U with app id A
                    // and channel C begins "U&appid=A&channel_id=C".
                    DHPlatformLoginResult dalvadexResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();

                    String url = DHUrl.queryUrl(mActivity, "unregisturl", null);

                    String appid = "&appid=" + CacheManager.getString("dh_appId");
                    String channelId = "&channel_id=" + CacheManager.getString("dh_channelId");
                    String packageName = "&package_name=" + activity.getPackageName();
                    String userid = "&userid=" + dalvadexResult.accountid;
                    String username = "&username=" + dalvadexResult.account;
                    String isLandScape = "&isLandScape=" + CacheManager.getString("isLandScape");
                    String token = "&token=" + dalvadexResult.token;
                    // For example, an English-US default locale gives "en-US".
                    String dev_language = "&dev_language=" + Locale.getDefault().getLanguage() + "-"
                            + Locale.getDefault().getCountry();
                    String urlParam = url + appid + channelId + packageName + userid + username + isLandScape + token + dev_language;

                    // Passed through buildDestUrl, like the server URLs in showWebviewByKey.
                    String desUrl = PlatformUtils.buildDestUrl(urlParam);

                    Log.d("url:" + desUrl);


                    // Uses WebDialog rather than DHWebviewDialog, so neither the X5 flag nor the
                    // system-browser flag affects this page.
                    final WebDialog dialog = new WebDialog(mActivity, desUrl);
                    // The dialog is dismissed before any result. Only code 0 counts as destroyed
                    // here, unlike 0 or 101 in showWebviewByKey. onFail answers the callback
                    // passed to this call.
                    dialog.setMessageListener(new MessageListener() {
                        @Override
                        public void onSuccess(int code, String msg) {
                            dialog.dismiss();
                            if (code == 0) {
                                // 销毁账号
                                destroySuccess();
                            } else {
                                destroyFail(msg);
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            dialog.dismiss();
                            dalvadexCallback.onDALVADEXResult(DALVADEXConst.REQ_LOGOUT, 1, msg);
                        }
                    });
                    dialog.show();

                    break;

                }
                case "showVip":
                    Log.d("event_key: " + event_key);
                    Log.d("jsonstring: " + jsonstring);

                    // 判断渠道及是否开启SVIP
                    final String channelId = CacheManager.getString("dh_channelId");
                    final String openSvip = CacheManager.getString("dh_openSvip");
                    if (null != channelId && channelId.equals("1058") && null != openSvip && openSvip.equals("true")) {
                        Bundle bundle = new Bundle();
                        // roleId, areaId and roleName are checked in that order. The first missing
                        // one is logged, and break leaves the switch without showing anything.
                        // String.valueOf also accepts numeric values.
                        if (null != paramObj && paramObj.has("roleId")) {
                            bundle.putString("roleId", String.valueOf(paramObj.get("roleId")));
                            if (null != paramObj && paramObj.has("areaId")) {
                                bundle.putString("areaId", String.valueOf(paramObj.get("areaId")));
                                if (null != paramObj && paramObj.has("roleName")) {
                                    bundle.putString("roleName", String.valueOf(paramObj.get("roleName")));
                                } else {
                                    Log.e("showVip not found roleName");
                                    break;
                                }
                            } else {
                                Log.e("showVip not found areaId");
                                break;
                            }
                        } else {
                            Log.e("showVip not found roleId");
                            break;
                        }
                        VipDisplay.get().show(activity, bundle);
                    }
                    break;
                case "hideVip":
                    // Runs with no channel or SVIP check.
                    VipDisplay.get().hide(activity);
                    break;
                case "forceUpdateGame":
                    // Sends {"event_type":"forceUpdate"} to the platform of each listed channel;
                    // the list holds only "taptap". A channel with no platform is skipped. Results
                    // are only logged, and the game gets no callback.
                    final String[] channelIds = {"taptap"};
                    // Run forceUpdate for each channel

                    for (final String channelId2 : channelIds) {
                        final IDHPlatformUnion platform = PlatformUtils.getPlatformByChannel(channelId2);
                        if (platform == null) {
                            Log.d(TAG, "Not found " + channelId2);
                            continue;
                        }

                        final String kParam = "{\"event_type\":\"forceUpdate\"}";

                        platform.execExtended(activity, kParam, new IDHSDKCallback() {
                            @Override
                            public void onDALVADEXResult(int req, int res, String data) {
                                Log.d(TAG, "Force update, found " + req + ", " + res + ", " + data);
                            }
                        });
                    }
                    break;
                case "reqAuthExchangeToken":
                    // Sends the raw jsonstring, flags included. Both paths report result 0, so a
                    // failure shows to the game only as empty data.
                    WebUtils.reqAuthExchangeToken(mActivity, jsonstring, new WebUtils.RequestCallback() {

                        @Override
                        public void onSuccess(int code, String msg) {
                            execCallback(event_type, 0, msg);
                        }

                        @Override
                        public void onFail(String msg) {

                            execCallback(event_type, 0, "");
                        }
                    });
                    break;
                case "browser":
                    // Exchanges the parameters, without the flag keys, for a page address. On code
                    // 1, msg is opened directly, not through buildDestUrl, with the bottom bar on
                    // and no listener. useSystemBrowser is not consulted.
                    if (paramObj == null) {
                        paramObj = new JSONObject();
                    }
                    WebUtils.exchangeUrlGetToken(mActivity, paramObj.toString(), new WebUtils.RequestCallback() {

                        @Override
                        public void onSuccess(int code, String msg) {
                            if (code == 1) {
                                Log.d(msg);
                                JSONObject obj = null;

                                if (!TextUtils.isEmpty(jsonstring)) {

                                    try {
                                        // jsonstring was already parsed successfully in
                                        // execExtended before this callback could run, so this
                                        // re-parse yields the same keys, flags included.
                                        obj = new JSONObject(jsonstring);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                boolean isLandscape = getIsLandScapeFromGameParam(obj);

                                ShowWebViewBean bean = new ShowWebViewBean.ShowWebviewBeanBuilder(msg, true, isLandscape)
                                        .build();

                                openWebview(bean);

                            } else {
                                execCallback(event_type, 1, msg);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            execCallback(event_type, 1, msg);
                        }
                    });

                    break;
                case "sendemail":
                    Log.d("event_key: " + event_key);

                    // With an email in the parameters, postEmail submits it with nickname
                    // defaulting to "" and never shows the dialog. Without one, the dialog is
                    // shown for input.
                    final EmailBandDialog emailBandDialog = EmailBandDialog.newInstance("");
                    if (paramObj == null) {
                        paramObj = new JSONObject();
                    }

                    final String email = paramObj.optString("email");
                    final String nickname = paramObj.optString("nickname", "");

                    if (!TextUtils.isEmpty(email)) {
                        emailBandDialog.setActivity(mActivity);
                        emailBandDialog.postEmail(email, nickname, new MessageListener() {
                            @Override
                            public void onSuccess(int code, String msg) {
                                // Code 1 reports success and closes the dialog. Other codes report
                                // result 1 and leave it open, so the user can try again.
                                if (code == 1) {
                                    execCallback(event_type, 0, msg);
                                    emailBandDialog.dismissDialog();
                                } else {
                                    execCallback(event_type, 1, msg);
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                execCallback(event_type, 1, msg);
                            }
                        });
                    } else {
                        emailBandDialog.setMessageListener(new MessageListener() {
                            @Override
                            public void onSuccess(int code, String msg) {
                                if (code == 1) {
                                    execCallback(event_type, 0, msg);
                                    emailBandDialog.dismissDialog();
                                } else {
                                    execCallback(event_type, 1, msg);
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                execCallback(event_type, 1, msg);
                            }
                        });
                        emailBandDialog.showDialog(mActivity, "sendemail");
                    }
                    break;
                case "reqMiniGameUrl":
                    // Takes no parameters. As with reqAuthExchangeToken, both paths report result
                    // 0, and a failure carries empty data.
                    WebUtils.reqMiniGameUrl(mActivity, new WebUtils.RequestCallback() {

                        @Override
                        public void onSuccess(int code, String msg) {
                            execCallback(event_type, 0, msg);
                        }

                        @Override
                        public void onFail(String msg) {

                            execCallback(event_type, 0, "");
                        }
                    });
                    break;
                case "exchanUrlGetoken":
                    // Returns the exchange result to the game instead of opening it. It sends the
                    // raw jsonstring, and code 1 maps to result 0; anything else maps to 1.
                    WebUtils.exchangeUrlGetToken(mActivity, jsonstring, new WebUtils.RequestCallback() {

                        @Override
                        public void onSuccess(int code, String msg) {
                            if (code == 1) {
                                execCallback(event_type, 0, msg);
                            } else {
                                execCallback(event_type, 1, msg);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            execCallback(event_type, 1, msg);
                        }
                    });
                    break;
                // Stores the parameters under MTR_INFO, then reads them with defaults: "" for
                // appid, areaid, uid and host, priority 1 and time 30. Priority 1 maps to DEFAULT
                // and any other value maps to LOW; for example, 2 gives LOW. The task is queued,
                // and the game gets no callback.
                case "mtr": {
                    if (paramObj == null) {
                        paramObj = new JSONObject();
                    }
                    PluginInfo.putInfo("MTR_INFO", paramObj);

                    String appid = paramObj.optString("appid", "");
                    String areaid = paramObj.optString("areaid", "");
                    String uid = paramObj.optString("uid", "");
                    String host = paramObj.optString("host");
                    int priority = paramObj.optInt("priority", 1);
                    int time = paramObj.optInt("time", 30);

                    MTRTask task = new MTRTask(mActivity, appid, areaid, uid, host, time).setPriority(priority == 1 ? TaskPriority.DEFAULT : TaskPriority.LOW);
                    task.enqueue();

                    break;
                }

                // Needs jsonstring; without it the request is logged and dropped. A missing url
                // leaves "".
                case "httpRequest": {
                    ConcurrentHashMap<String, String> paramMap = null;
                    String httpUrl = "";
                    if (paramObj == null) {
                        Log.e("游戏传参有误：" + jsonstring);
                        break;
                    }
                    if (paramObj.has("url")) {
                        httpUrl = paramObj.getString("url");
                    }
                    if (paramObj.has("paramJsonObject")) {
                        // Values are turned into strings, so {"page":2,"on":true} sends "2" and
                        // "true". paramMap stays null when paramJsonObject is absent or empty. A
                        // non-object value throws, and the call ends in the outer catch.
                        JSONObject httpParamObj = paramObj.getJSONObject("paramJsonObject");
                        Iterator<String> keysItr = httpParamObj.keys();
                        while (keysItr.hasNext()) {
                            String key = keysItr.next();
                            Object value = httpParamObj.get(key);
                            if (paramMap == null) {
                                paramMap = new ConcurrentHashMap<String, String>();
                            }
                            paramMap.put(key, String.valueOf(value));
                        }
                    }

                    // Replies use request type 125 on the caller's callback: 0 with the response
                    // body, or 1 with the error message.
                    DHHttpCallBack<String> httpCallback = new DHHttpCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            dalvadexCallback.onDALVADEXResult(125, 0, t);
                        }

                        @Override
                        public void onFailure(Throwable error, int errorNo, String strMsg) {
                            dalvadexCallback.onDALVADEXResult(125, 1, strMsg);
                        }
                    };

                    // Only get, postForm and postJson send a request. Any other key sends nothing,
                    // and no callback is made.
                    switch (event_key) {
                        case "get":
                            DHHttpUtils.get(activity, httpUrl, paramMap, httpCallback);
                            break;
                        case "postForm":
                            DHHttpUtils.post(activity, httpUrl, paramMap, httpCallback);
                            break;
                        case "postJson":
                            DHHttpUtils.postJson(activity, httpUrl, paramMap, httpCallback);
                            break;
                        default:
                            break;
                    }

                    break;

                }
            }

        } catch (Exception e) {
            // Any exception from parsing or from a handler ends here with only a stack trace; the
            // game's callback is not called.
            e.printStackTrace();
        }
    }
}
