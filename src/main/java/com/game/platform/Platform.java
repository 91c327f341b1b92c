/*
 * Connects the script layer to several native services: the account, payment, ad, share and push
 * SDK reached through the DALVADEXHelper facade, the TDAnalytics tracker, the clipboard and the
 * network interfaces. Almost every entry point posts its work to the UI thread of the activity
 * saved by initPlatform, so that call must come first or the static activity field is null.
 * Asynchronous results land in one switch keyed by request code, which writes shared static state
 * and hands strings back through jsCall on the game thread. A successful login stores the account
 * id and name that recharge later reads, and recharge stores the amount that the pay-success
 * branch reports.
 */
package com.game.platform;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.DALVADEXConst;
import com.dh.DALVADEXHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHPluginParam;
import com.dh.framework.utils.DHSecurityUtils;
import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a static bridge between the Cocos JS layer and the native SDKs. Methods marked as JS
 * entry points are called from script. SDK results come back through DALVADEXCallback and reach JS
 * via jsCall, mostly as pipe-separated strings.
 */
public class Platform {
    /**
     * Activity captured by initPlatform and used as the context and UI-thread handle by nearly
     * every method here. Until initPlatform has run it is null, and any call that dereferences it
     * throws.
     */
    private static CocosActivity _gameActivity;
    //日志
    public static String TAG = "JNI_GAME";

    /**
     * One callback instance shared by most SDK calls. Every result passed through it is routed by
     * request code in the same switch, not by which method started the request.
     */
    private static final IDHSDKCallback mCallback = new DALVADEXCallback();
    /**
     * Raw money text from the last recharge call, kept as a string with no numeric conversion. It
     * stays empty if a pay result arrives before any recharge in this process.
     */
    private static String eventmoney ="";

    //入参变量
    //商品ID
    private static  String logproductId="";
    //价格
    private static String logproductPrice = "";
    //单位
    private static String logCurrency = "";

    /**
     * Account id from the last successful login, stored as the decimal text of a long; a response
     * without accountId gives "0". recharge parses it with Integer.parseInt, so an empty value
     * before login, or an id beyond the int range, makes recharge report payCallback fail.
     */
    private static String dhaccountid = "";
    /**
     * Account name from the last successful login or link. A link result overwrites it but leaves
     * the account id unchanged.
     */
    private static String dhaccount = "";

    /**
     * Role id from the latest loginSuccess submission, handed to TDAnalytics.login.
     */
    private static String SHUSHUroleId = "";

    /**
     * Must be the first call from the host activity. The activity is stored synchronously, before
     * the runnable is posted, so entry points called right afterwards already see it. The
     * analytics init, the first funnel step and the crash reporter init then run together on the
     * UI thread.
     */
    public static void initPlatform(final CocosActivity activity) {
        Log.v(TAG, "sdk initPlatform");
        _gameActivity = activity;
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, " TDAnalytics.init");

                //初始化 数数
                TDAnalytics.init(_gameActivity, PlatformConfig.SSAPPID, PlatformConfig.SSSERVER_URL);
                // Runs after TDAnalytics.init because TETrack tracks through that client.
                // TETrackFunnel posts further runnables of its own, so its events are queued
                // behind this runnable and run after it finishes.
                TETrackFunnel("910000::GAME_CLIENT_INIT_START", "数数初始化完成");

                //初始化 Bugly
                CrashReport.initCrashReport(_gameActivity.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            }
        });
    }

    public static CocosActivity getGameActivity() {
        return _gameActivity;
    }


    /**
     * Delivers a result to script by building a callByNative('func', 'value') call and evaluating
     * it on the Cocos game thread, so SDK callbacks arriving on any thread can use it. Example:
     * jsCall("payCallback", "success") evaluates callByNative('payCallback', 'success'). A null
     * value stays null after escaping and is concatenated as the text null, which gives
     * callByNative('payCallback', 'null'). Evaluation errors are only logged.
     */
    public static void jsCall(final String func, final String value) {
        Log.v(TAG, "sdk jsCall");
        CocosHelper.runOnGameThread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "callByNative('" + func + "', '" + value + "')");
                            // Both arguments are escaped here, while the log line above prints
                            // them raw.
                            CocosJavascriptJavaBridge.evalString("callByNative('" + escapeJsString(func) + "', '" + escapeJsString(value) + "')");

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }


                });
    }

    //转义后放入单引号JS字符串
    private static String escapeJsString(String s) {
        // Null passes through unchanged. Backslashes are doubled first; doing that after the quote
        // step would also double the backslash just added before each quote. Example: a'b\c
        // becomes a\'b\\c, which stays one literal inside single quotes. Line breaks become \n and
        // \r so the evaluated script stays on one line.
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }


    //传递配置数据
    public static String getStartupData() {
        // Gives script the channel and platform names from PlatformConfig as a two-key JSON
        // object. If building it throws, an empty string is returned instead. This runs on the
        // calling thread.
        Log.v(TAG, "sdk getStartupData");
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel", PlatformConfig.channelName);
            jsonObject.put("platformName", PlatformConfig.platformName);
            ret = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Runs on the calling thread and returns a JSON object built by String.format, with each value
     * placed between quotes. The dev_lat key carries the TDAnalytics distinct id. remote_addr
     * comes from getIpAddress, which falls back to 0.0.0.0. pkg_name needs the stored activity,
     * and country is the region of the default Locale, which can be an empty string.
     */
    public static String getDeviceInfo() {
        String distinctId = TDAnalytics.getDistinctId();
        Log.d("数数id", distinctId);
        String channelId = DALVADEXHelper.query("dh_channelId");
        String ipAddress = getIpAddress();
        String osName = DALVADEXHelper.query("dev_os");
        String packageName = _gameActivity.getPackageName();
        String uuid = DALVADEXHelper.query("dev_uuid");
        String brand = DALVADEXHelper.query("dev_brand");
        String model = DALVADEXHelper.query("dev_model");
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();


        // The format arguments follow the key order one to one, so a new key needs its argument
        // inserted at the same position.
        return String.format("{\"dev_os_name\": \"%s\",\"dev_lat\": \"%s\",\"remote_addr\": \"%s\",\"from_ch\": \"%s\",\"dev_uuid\": \"%s\",\"pkg_name\": \"%s\",\"dev_brand\": \"%s\",\"dev_model\": \"%s\",\"country\": \"%s\"}", osName, distinctId, ipAddress, channelId, uuid, packageName, brand, model, country);

    }

    //JS调用入口
    public static void initSDK(){
        // The init result comes back through mCallback under REQ_INIT, which sends
        // initCallback to JS on success.
        Log.v(TAG, "sdk init");
        // Exceptions thrown while starting init are only logged, and a failed REQ_INIT result is
        // only logged too. On failure script hears nothing and no initCallback arrives.
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //初始化SDK
                            DALVADEXHelper.getInstance().init(_gameActivity, mCallback);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    //JS调用入口
    public static void login() {
        // Starts the SDK login and, without waiting for its result, tracks game_progress with
        // progress_id 23. The success branch of the callback later tracks 24, so the two values
        // bracket the login attempt. The account fields used by recharge are filled only in that
        // success branch.
        Log.i(TAG, "sdk login1:");
        _gameActivity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            DALVADEXHelper.getInstance().getPlatform().login(_gameActivity, mCallback);

                            JSONObject progressObject = new JSONObject();
                            try {
                                progressObject.put("progress_id", "23");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TETrack("game_progress",  progressObject.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }


                });

    }

    //关联账号
    public static void linkAccount() {
        // The result arrives as REQ_LINK. On success the callback sends linkAccountCallback and
        // replaces only the stored account name.
        Log.e(TAG, "linkAccount calling...");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "linkAccount run calling...");

                            DALVADEXHelper.getInstance().getPlatform().link(_gameActivity, mCallback);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    //JS调用入口
    public static void loginOut() {
        // The REQ_LOGOUT success branch sends loginOutBack with success, and a failure is only
        // logged. Neither branch clears the stored account id or name, so both keep the values
        // from the last login.
        Log.v(TAG, "sdk loginOut1");
        _gameActivity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            DALVADEXHelper.getInstance().getPlatform().logout(_gameActivity, mCallback);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    //JS调用入口
    public static void recharge(final String serverid, final String serverName, final String productID, String orderId, final String roleId, String productType, final String goodsid, final String actid, final String productName, final String money, final String dc, final String backUrl){
        Log.v(TAG, "sdk recharge："+ serverid +" / "+ serverName +" /  / "+ orderId +" /  / "+ roleId +" / "+ productType +" / "+ goodsid +" /  / "+ actid +" /  / "+ productName +" / "+ money +" /  / "+ dc +" /  / "+ backUrl);


        Log.i(TAG, "recharge");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Three numeric fields are parsed with Integer.parseInt: the stored
                            // account id, money and serverid. Any text that is not a plain int
                            // throws, is caught below and reports payCallback fail without calling
                            // pay. Example: money "600" gives itemPrice 600, while "6.99" or ""
                            // fails. itemNum is always 1 and rate is always "1".
                            Map<String, Object> params = new HashMap(11);
                            params.put("accountId", Integer.parseInt(dhaccountid));
                            params.put("itemId", productID);
                            params.put("itemPrice", Integer.parseInt(money));
                            params.put("itemNum", 1);
                            params.put("roleId", roleId);
                            params.put("accountName", dhaccount);
                            params.put("areaId", Integer.parseInt(serverid));
                            params.put("itemName", productName.trim());
                            params.put("rate", "1");
                            // The memo carries the order context (dc, goodsid, actid, order id,
                            // role id) as JSON. It is then Base64-encoded from its default-charset
                            // bytes, so pay receives it as one opaque string.
                            JSONObject memoJson = new JSONObject();
                            memoJson.put("dc", dc);
                            memoJson.put("platform", "android");
                            memoJson.put("goodsid", goodsid);
                            memoJson.put("actid", actid);
                            memoJson.put("orderid", orderId);
                            memoJson.put("roleid", roleId);
                            params.put("memo", DHSecurityUtils.Base64Utils.encode(memoJson.toString().getBytes()));
                            // This is read by the pay-success branch of DALVADEXCallback. Only the
                            // latest recharge amount is held, so a second recharge before the
                            // first result replaces it.
                            eventmoney = money;
                            //实例化游戏支付事件模型
                            JSONObject evdata = new JSONObject();
                            // init_order is tracked before pay is called, so it is recorded for
                            // every attempt that gets this far, whatever the later result.
                            evdata.put("currency_type", PlatformConfig.currency);
                            evdata.put("order_id", orderId);
                            evdata.put("pay_amount", money);
                            evdata.put("payment_name", productName);
                            TDAnalytics.track("init_order", evdata);


                            // An empty backUrl leaves remark out. Otherwise backUrl is wrapped in
                            // a Gson object as callback_url and stored as that object's JSON text.
                            // A null backUrl throws here and ends as payCallback fail.
                            if (!backUrl.equals("")){
                                JsonObject remark = new JsonObject();
                                remark.addProperty("callback_url", backUrl);
                                params.put("remark", remark.toString());
                            }

                            params.put("currency", PlatformConfig.currency);
                            // The map is serialized into one JSON string for pay, and the outcome
                            // comes back under REQ_PAY in the shared callback.
                            String jsonString = DHJsonUtils.toJson(params);
                            DALVADEXHelper.getInstance().getPlatform().pay(_gameActivity, jsonString, mCallback);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                            // Uses the same callback name and fail value as the SDK failure
                            // branch, so script handles local and SDK failures alike.
                            jsCall("payCallback","fail");
                        }
                    }
                });
    }

    //提交游戏数据
    public static void doSubmitUserInfo(String action, String gameRoleID,
                                        String gameRoleName, String serverId, String serverName,
                                        String gameRoleLevel, String roleCreateTime, String orderId, String money,
                                        String vipLv, String unionName, String balance) {

        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:action:[" + action + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:gameRoleID:[" + gameRoleID + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:gameRoleName:[" + gameRoleName + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:serverId:[" + serverId + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:serverName:[" + serverName + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:gameRoleLevel:[" + gameRoleLevel + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:roleCreateTime:[" + roleCreateTime + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:orderId:[" + orderId + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:money:[" + money + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:vipLv:[" + vipLv + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:unionName:[" + unionName + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:balance:[" + balance + "]");


        Log.v(TAG, "sdk doSubmitUserInfo");
        Log.v(TAG, "sdk doSubmitUserInfo");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Map<String, Object> params = new HashMap<String, Object>();
                            String gameType = "";
                            // Maps the script action to the SDK type. An unknown action leaves
                            // gameType empty, so nothing reaches the SDK and no analytics event is
                            // tracked. A null action makes the String switch throw
                            // NullPointerException, which the catch below logs.
                            switch (action) {
                                case "createRole":
                                    gameType = "CREATE_ROLE";
                                    break;
                                case "loginSuccess":
                                    gameType = "LOGIN_GAME";
                                    break;
                                case "levelUp":
                                    gameType = "LEVEL_UP";
                                    break;
                                case "exitGame":
                                    gameType = "EXIT_GAME";
                                    break;
                            }

                            // Only CREATE_ROLE and LOGIN_GAME emit TDAnalytics events, all with
                            // empty properties; LEVEL_UP and EXIT_GAME go only to the SDK. For
                            // LOGIN_GAME the role id is stored and passed to TDAnalytics.login
                            // after the role_login and login events are tracked.
                            if (gameType.equals("CREATE_ROLE")) {
                                //实例化事件模型
                                JSONObject evdata = new JSONObject();
                                TDAnalytics.track("create_role", evdata);
                            } else if (gameType.equals("LOGIN_GAME")) {
                                //实例化事件模型
                                JSONObject evdata = new JSONObject();
                                //提交事件
                                TDAnalytics.track("role_login", evdata);
                                SHUSHUroleId = gameRoleID;
                                //实例化事件模型
                                JSONObject evdata2 = new JSONObject();
                                TDAnalytics.track("login", evdata2);
                                TDAnalytics.login(SHUSHUroleId);
                            }
                            Log.e(TAG, "submitLoginInfo log GameType: " + gameType);

                            // Reached only for the four mapped actions. setGameUserInfo runs here
                            // on the UI thread inside this try, so its exceptions are logged by
                            // the catch below.
                            if (!gameType.equals("")) {
                                Log.e(TAG, "submitLoginInfo log setGameType");
                                setGameUserInfo(gameType, serverId, serverName, gameRoleID, gameRoleName, gameRoleLevel, vipLv, unionName, balance,roleCreateTime);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    /**
     * Packs the role details into a JSON object of strings for the SDK. An empty unionName is
     * replaced by a fixed placeholder, so userGuild is never empty; a null unionName throws, and
     * the caller's catch logs it. cash goes out as roleBalance and createTime as roleCTime.
     */
    private static void setGameUserInfo(String type, String serverId, String serverName, String roleId, String roleName, String lv, String vipLv, String unionName, String cash, String createTime) {
        String memo = "无";
        if (!unionName.equals("")) {
            memo = unionName;
        }
        Log.e(TAG, "setGameUserInfo log type: " + type);
        Log.e(TAG, "setGameUserInfo log serverId: " + serverId);
        Log.e(TAG, "setGameUserInfo log serverName: " + serverName);
        Log.e(TAG, "setGameUserInfo log roleId: " + roleId);
        Log.e(TAG, "setGameUserInfo log roleName: " + roleName);
        Log.e(TAG, "setGameUserInfo log lv: " + lv);
        Log.e(TAG, "setGameUserInfo log vipLv: " + vipLv);
        Log.e(TAG, "setGameUserInfo log unionName: " + memo);
        Log.e(TAG, "setGameUserInfo log cash: " + cash);
        Log.e(TAG, "setGameUserInfo log createTime: " + createTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("areaId", serverId);
        params.put("areaName", serverName);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", lv);
        params.put("roleVipLevel", vipLv);
        params.put("userGuild", memo);
        params.put("roleBalance", cash);
        params.put("roleCTime", createTime);
        String jsonString = DHJsonUtils.toJson(params);
        Log.e(TAG, "setGameUserInfo log call dhsetGameUserInfo");
        // No callback is passed, so script receives no result from this report.
        DALVADEXHelper.getInstance().getPlatform().setGameUserInfo(_gameActivity, type, jsonString);

    }


    //JS调用入口
    public static void exitGame() {
        Log.v(TAG, "sdk exitGame");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i("LK_Platform", "onExitSuccess:");
                            // The result arrives as REQ_EXIT. On success the callback finishes the
                            // activity, queues exitGameBack on the game thread and calls
                            // System.exit(0) straight after, so the process ends without waiting
                            // for script.
                            DALVADEXHelper.getInstance().exit(_gameActivity, mCallback);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }



    //JS调用入口
    public static void couldPlayAd(final String placementid, final int adType) {
        Log.e(TAG, "couldPlayAd calling..placementid:" + placementid + "adType:" + adType);
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // ad_click is tracked as soon as the readiness check starts, whatever
                            // its result. The check's result reaches the shared callback.
                            DALVADEXHelper.getInstance().getAd().couldPlayAd(_gameActivity,placementid,adType,mCallback);

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ad_id",placementid);
                            TDAnalytics.track("ad_click",jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    //JS调用入口
    public static void showAd(final String placementid,final int adType) {
        Log.e(TAG, "showAd calling...");



        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The play result reaches the shared callback, whose REQ_AD_PLAYED
                            // branch sends showAdCallback with success or fail. ad_request is
                            // tracked right after the call, whatever its outcome.
                            DALVADEXHelper.getInstance().getAd().playAd(_gameActivity,placementid, adType, mCallback);

                            Log.d(TAG,"广告广告");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ad_id",placementid);
                            TDAnalytics.track("ad_request",jsonObject);


                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    //JS调用入口
    public static void querySkus(final String SkusList) {
        Log.e(TAG, "querySkus calling...");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The list is split on commas with no trimming. "a,b" gives [a, b],
                            // "a, b" keeps the leading space in " b", and an empty string gives
                            // one empty id. A null list throws and is only logged. Prices come
                            // back through REQ_SKUS.
                            ArrayList<String> skuList = new ArrayList<String>();
                            String[] skuArray = SkusList.split(",");
                            Collections.addAll(skuList, skuArray);
                            Log.d(TAG,"SkuList"+skuList.size());
                            DALVADEXHelper.getInstance().getPlatform().querySkus(_gameActivity,skuList,mCallback);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    /**
     * value must be the text of a JSON object; anything else fails to parse, is logged, and the
     * event is dropped. Calls posted from one thread are tracked in the order they were made.
     * Example: TETrack("game_progress", "{\"progress_id\":\"5\"}") tracks game_progress with
     * progress_id 5.
     */
    public static void TETrack(final String EventName, final String value) {
        Log.e(TAG, "TETrack calling...");
        Log.e(TAG, "TETrack calling... eventName:" + EventName);
        Log.e(TAG, "TETrack calling... show： " + value);
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG,"TETrack"+value);
                            JSONObject jsonObject = new JSONObject(value);
                            Log.d(TAG,"TETrack Object"+ jsonObject);
                            TDAnalytics.track(EventName,jsonObject);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }


    /**
     * Sets a single user property, with eventName as the key and show as its string value. For
     * example, TETrackUserSet("vip", "3") sends {"vip":"3"} to TDAnalytics.userSet.
     */
    public static void TETrackUserSet(final String eventName,final String show){
        Log.e(TAG,"TETrackUser calling...");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG,"TETrackUser"+ eventName+show);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(eventName,show);
                            TDAnalytics.userSet(jsonObject);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    /**
     * Builds the same single-key object as TETrackUserSet but sends it to TDAnalytics.userSetOnce.
     */
    public static void TETrackUserSetOnce(final String eventName, final String show){
        Log.e(TAG,"TETrackUserSetOnce calling...");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG,"TETrackUserSetOnce"+ eventName+show);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(eventName,show);
                            TDAnalytics.userSetOnce(jsonObject);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    public static void cancelAccount() {
        Log.e(TAG, "zhuxiao calling...");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Built as a tools-plugin request with event type destroyAccount and
                            // executed with its own callback instead of mCallback, so its result
                            // never enters the shared switch.
                            String param = DHPluginParam.Builder()
                                    .put("plugin_type", "tools")
                                    .put("unionsdk_type", "platform")
                                    .put("event_type", "destroyAccount")
                                    .toString();
                            DALVADEXHelper.getInstance().exec(_gameActivity, param, new IDHSDKCallback() {
                                @Override
                                public void onDALVADEXResult(int code, int code1, String s) {
                                    // Only the second code is forwarded. A result of (x, 0, s)
                                    // sends cancelCallback "0"; the first code and the data are
                                    // only logged.
                                    Log.e(TAG,"注销回调"+code+code1+s);
                                    jsCall("cancelCallback",String.valueOf(code1));
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    public static void kefu(final String roleId, final String roleName, final String lv, final String serverId) {
        Log.e(TAG, "kefu calling...");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The role details go to the FAQ view as four string entries, and no
                            // result is sent back to script.
                            Map<String, Object> data = new HashMap<>();
                            data.put("nick", roleName);
                            data.put("level", lv);
                            data.put("role_id", roleId);
                            data.put("area_id", serverId);


                            DALVADEXHelper.getInstance().getFaq().showFaqs(_gameActivity, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });


    }


    public static void questionnaireSurvey(final String roleId, final String roleLevel, final String roleName, final String survey_id, final String serverId) {
        Log.e(TAG, "questionnaireSurvey calling...");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The role data is serialized first and nested as a string under
                            // jsonstring in the outer request. serverId appears twice, under
                            // server_id and under area_id. The callback only logs the returned
                            // data.
                            String jsonString = DHPluginParam.Builder()
                                    .put("nick", roleName)
                                    .put("role_id", roleId)
                                    .put("level", roleLevel)
                                    .put("server_id", serverId)
                                    .put("survey_id", survey_id)
                                    .put("area_id", serverId)
                                    .toString();
                            String param = DHPluginParam.Builder()
                                    .put("plugin_type", "tools")
                                    .put("unionsdk_type", "platform")
                                    .put("event_type", "showWebviewByKey")
                                    .put("event_key", "questionnaire")
                                    .put("jsonstring", jsonString)
                                    .toString();
                            Log.d(TAG, "数据 = " + param);
                            DALVADEXHelper.getInstance().exec(_gameActivity, param, new IDHSDKCallback() {
                                @Override
                                public void onDALVADEXResult(int code, int code1, String s) {
                                    Log.d(TAG, s);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });


    }

    /**
     * Sends an event through the SDK analysis module with fixed log fields plus the three channel
     * values. The channel values are queried when the runnable runs, not when it is posted. In
     * this code only TETrackFunnel calls it.
     */
    private static void setEventData(String eventName) {
        Log.e(TAG, "setGameUserInfo log eventName: " + eventName);
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, Object> params = new HashMap<String, Object>();

                            params.put("track_platform", "log");
                            params.put("log", "dianun test");
                            params.put("log_level", "d");
                            String gameChannel = DALVADEXHelper.query("dh_channelId");
                            params.put("channel", gameChannel);
                            String gameMainChannel = DALVADEXHelper.query("dh_mainchannel");
                            params.put("mainChannel", gameMainChannel);
                            String gameSecondChannel = DALVADEXHelper.query("dh_secochannel");
                            params.put("secondChannel", gameSecondChannel);

                            DALVADEXHelper.getInstance().getAnalysis().trackEvent(_gameActivity, eventName, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });

    }

    /**
     * Reports one funnel step twice: to the SDK analysis module under the step name, and to
     * TDAnalytics as game_progress with step, desc and is_first. Example: on the first launch ever
     * a step is tracked with is_first "1", and on every later launch with "0".
     */
    private static void TETrackFunnel(final String step, String desc) {
        setEventData(step);
        JSONObject gameParamsObject = new JSONObject();
        try {
            gameParamsObject.put("step", step);
            gameParamsObject.put("desc", desc);
            gameParamsObject.put("is_first", stepHasReportDesc(_gameActivity, String.valueOf(step)));
            TETrack("game_progress", gameParamsObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "1" the first time a step key is seen and "0" afterwards, persisted across launches
     * in the private game_step preferences. The read happens before the write, so the returned
     * value reflects the state before this call.
     */
    private static String stepHasReportDesc(Context context, String step) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("game_step", Context.MODE_PRIVATE);
        String stepHasReported = sharedPreferences.getString(step, "1");
        sharedPreferences.edit().putString(step, "0").apply();
        return stepHasReported;
    }


    /**
     * The result arrives as REQ_GAME_INVITE and is answered with gameInvitesCallback success or
     * fail.
     */
    private static void gameInvites(final String title, final String msg, final String memo,final String areaId) {
        Log.e(TAG, "gameInvites ");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, String> params = new HashMap();
                            params.put("title", title);
                            params.put("msg", msg);
                            params.put("memo", memo);
                            params.put("areaId", areaId);
                            params.put("filter", "app_non_user");
                            params.put("filter", "app_user");
                            DALVADEXHelper.getInstance().getShare().gameInvite(_gameActivity, params, mCallback);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }


    //JS调用入口
    public static void shareLink(final String linkUrl, final String title, String str ,final String msg) {
        Log.e(TAG, "shareLink ");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A fresh DALVADEXCallback is used instead of mCallback. The class
                            // keeps no state, so results take the same REQ_SHARE branch and reach
                            // shareCallback.
                            Map<String, String> online = new HashMap();
                            online.put("contentURL", linkUrl);
                            online.put("contentTitle", title);
                            online.put("contentDescription", msg);
                            DALVADEXHelper.getInstance().getShare().shareLinks(_gameActivity, online, new DALVADEXCallback());

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    public static void shareImg(final String imgPath, final String textInfo) {
        Log.e(TAG, "shareImg ");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String,Object>map2 = new HashMap<>();
                            // BitmapFactory.decodeFile returns null for a missing or undecodable
                            // path, and that null is placed in the map unchanged.
                            map2.put("bitmap", BitmapFactory.decodeFile(imgPath));
                            map2.put("text", textInfo);
                            DALVADEXHelper.getInstance().getShare().sharePhoto(_gameActivity,map2,new DALVADEXCallback());

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }


    //应用评价
    public static void rateStar() {
        Log.v(TAG, "=====rateStar");


        // Unlike most entry points this runs on the caller's thread. The callback forwards only
        // request code 40 with result 0 or 1, sending rateStarCallback "0" or "1"; any other pair
        // is ignored.
        String param =  DHPluginParam.Builder()
                .put("plugin_type", "google")
                .put("unionsdk_type", "platform")
                .put("event_type", "review")
                .toString();
        DALVADEXHelper.getInstance().exec(_gameActivity, param, new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                if (requestCode == 40) {
                    if (resultCode == 0) {
                        Log.d(TAG,"评价成功"+requestCode+resultCode+data);
                        jsCall("rateStarCallback",String.valueOf(resultCode));
                    } else if (resultCode == 1) {
                        Log.d(TAG,"评价失败");
                        jsCall("rateStarCallback",String.valueOf(resultCode));
                    }
                }
            }
        });
    }

    //隐私
    public static void openPersonalInfo(final String arg) {
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // arg is forwarded untouched as the jsonstring of a showWebviewByKey
                            // request. Failures are only logged, without printing a stack trace.
                            String  param = DHPluginParam.Builder()
                                    .put("plugin_type", "tools")
                                    .put("unionsdk_type", "platform")
                                    .put("event_type", "showWebviewByKey")
                                    .put("event_key", "personalInformation")
                                    .put("jsonstring", arg)
                                    .toString();
                            DALVADEXHelper.getInstance().exec(_gameActivity, param, mCallback);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    //推送入口
    public static void activePushPermission() {
        // Runs on the caller's thread. If building the request throws, the "{}" default is sent
        // instead. Script hears activePushPermissionCallback only for request code 132 with result
        // 0 (success) or 1 (fail).
        String params = "{}";
        try {
            params = new JSONObject()
                    .put("pluginType", "push")
                    .put("methodName", "activePermission")
                    .toString();
        } catch (Throwable e) {
            Log.e(TAG, "activePushPermission: " + e.getMessage());
        }
        DALVADEXHelper.getInstance().exec(_gameActivity, params, new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                if (requestCode == 132) {
                    if (resultCode == 0) {
                        jsCall("activePushPermissionCallback","success");
                        Log.e(TAG,"activePushPermission: success");

                    } else if (resultCode == 1) {
                        jsCall("activePushPermissionCallback","fail");
                        Log.e(TAG,"activePushPermission: fail");

                    }
                }
            }
        });
    }

    public static void queryPushPermission() {
        // Same shape as activePushPermission, but answers queryPushPermissionCallback only for
        // request code 133 with result 0 or 1.
        String params = "{}";
        try {
            params = new JSONObject()
                    .put("pluginType", "push")
                    .put("methodName", "queryPermission")
                    .toString();
        } catch (Throwable e) {
            Log.e(TAG, "queryPushPermission: " + e.getMessage());
        }
        DALVADEXHelper.getInstance().exec(_gameActivity, params, new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                if (requestCode == 133) {
                    if (resultCode == 0) {
                        jsCall("queryPushPermissionCallback","success");
                    } else if (resultCode == 1) {
                        jsCall("queryPushPermissionCallback","fail");
                    }
                }
            }
        });
    }

    /**
     * Issues the revoke request with an empty callback, so script receives no result.
     */
    public static void revokePushPermission() {
        String params = "{}";
        try {
            params = new JSONObject()
                    .put("pluginType", "push")
                    .put("methodName", "revokePermission")
                    .toString();
        } catch (Throwable e) {
            Log.e(TAG, "queryPushPermission: " + e.getMessage());
        }
        DALVADEXHelper.getInstance().exec(_gameActivity, params, new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String data) {
            }
        });
    }

    //推送入口
    public static void setPushAlias(String alias) {
        // Runs on the caller's thread with a null listener, so the outcome is not reported.
        DALVADEXHelper.getInstance().getPush().setAlias(_gameActivity,alias, null);
    }
    public static void delPushAlias(String alias) {
        // Also runs on the caller's thread, and no result is returned.
        DALVADEXHelper.getInstance().getPush().delAlias(_gameActivity,alias);
    }

    /**
     * Builds an object with ts, fch, adch and adsub from the timestamp and the three channel
     * values, then returns its text Base64-encoded from default-charset bytes. Example: ts "123"
     * with channels c, m and s encodes a JSON object holding those four strings. If building the
     * JSON throws, the empty string is encoded instead.
     */
    public static String getLoginParam(String ts){
        String channelId = DALVADEXHelper.query("dh_channelId");
        String mainChannel =DALVADEXHelper.query("dh_mainchannel");
        String secondChannel =DALVADEXHelper.query("dh_secochannel");
        String paramStr = "";
        try {
            JSONObject paramObj = new JSONObject();
            paramObj.put("ts", ts);
            paramObj.put("fch", channelId);
            paramObj.put("adch", mainChannel);
            paramObj.put("adsub", secondChannel);
            paramStr = paramObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.v(TAG, "=====Dianhun getLoginParam paramStr: " + paramStr);
        String loginParam = DHSecurityUtils.Base64Utils.encode(paramStr.getBytes());
        return loginParam;
    }

    /**
     * Holds no fields, so every instance behaves the same. It runs on whatever thread the SDK
     * reports on; jsCall moves each reply to the game thread and TETrack moves tracking to the UI
     * thread. Request codes without a case are ignored.
     */
    private static class DALVADEXCallback implements IDHSDKCallback {
        public void onDALVADEXResult(int requestCode, int resultCode, String data) {
            Log.i(TAG, "=====DALVADEXCallback onDALVADEXResult requestCode: " + requestCode + "    resultCode: " + resultCode + "   resultData: " + data);

            switch (requestCode) {
                // Only resultCode 0 tracks progress_id 5 and replies to script; any other code is
                // just logged.
                case DALVADEXConst.REQ_INIT: {
                    Log.i(TAG, "=====Dianhun init result code: " + resultCode);
                    if (resultCode == 0) {
                        Log.i(TAG, "=====Dianhun Init success.");

                        JSONObject progressObject = new JSONObject();
                        try {
                            progressObject.put("progress_id", "5");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TETrack("game_progress",  progressObject.toString());

                        // The success reply has six fields: success, channel id, main channel,
                        // second channel, TDAnalytics distinct id and app id. Each value is
                        // queried at this moment.
                        jsCall("initCallback","success" + "|" + DALVADEXHelper.query("dh_channelId") + "|" + DALVADEXHelper.query("dh_mainchannel") + "|" + DALVADEXHelper.query("dh_secochannel")+ "|" + TDAnalytics.getDistinctId() + "|" + DALVADEXHelper.query("dh_appId"));
                    } else {
                        Log.e(TAG, "=====Dianhun Init failed.");
                    }
                    break;
                }
                case DALVADEXConst.REQ_LOGIN: {
                    Log.i(TAG, "=====Dianhun login result code: " + resultCode);
                    if (resultCode == 0) {
                        try {
                            // optLong gives 0 for a missing or non-numeric key and optString gives
                            // "", so absent fields become "0" or "" rather than errors. The reply
                            // is success|accountId|logintype|token|loginTimestamp|sign. For
                            // example, accountId 1234, logintype 2, token t, timestamp 99 and sign
                            // 1 give success|1234|2|t|99|1. A failed login or a parse error sends
                            // nothing to script.
                            JSONObject user = new JSONObject(data);
                            String log_type = String.valueOf(user.optLong("logintype"));
                            dhaccountid = String.valueOf(user.optLong("accountId"));
                            String user_id = user.optString("token");
                            dhaccount = user.optString("accountName");
                            String isadult = user.optString("sign");
                            String listime = String.valueOf(user.optLong("loginTimestamp"));

                            //获取登录参数 ts
                            String ts = listime;
                            String loginParam = getLoginParam(ts);

                            String ret = "success|" + dhaccountid + "|" + log_type + "|" + user_id + "|" + listime+ "|" +isadult;

                            JSONObject progressObject = new JSONObject();
                            try {
                                progressObject.put("progress_id", "24");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TETrack("game_progress",  progressObject.toString());

                            Log.d(TAG, "=====Dianhun ret:" + ret);
                            jsCall("loginCallback", ret);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                }
                case DALVADEXConst.REQ_LOGOUT: {
                    if (resultCode == 0) {
                        Log.i(TAG, "=========Dianhun logout success.");
                        jsCall("loginOutBack","success");
                    } else {
                        Log.d(TAG, "=====Dianhun logout falied.");
                    }
                    break;
                }
                case DALVADEXConst.REQ_EXIT: {
                    if (resultCode == 0) {
                        // Only resultCode 0 exits. Any other result keeps the game running and is
                        // only logged.
                        _gameActivity.finish();
                        jsCall("exitGameBack","success");
                        System.exit(0);
                    } else {
                        Log.d(TAG, "=====Dianhun exit falied.");
                    }
                    break;
                }
                case DALVADEXConst.REQ_PAY: {
                    // On success the amount stored by the most recent recharge is sent with the
                    // SDK's pay-complete analysis event. Failure only sends payCallback fail.
                    if (resultCode == 0) {
                        jsCall("payCallback","success");

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("track_platform", "log");
                        params.put("log", "dianun test");
                        params.put("log_level", "d");
                        Log.d(TAG,"eventmoney"+eventmoney);
                        params.put("money", eventmoney);
                        //支付完成事件（GAME_SERVER_PAY）
                        DALVADEXHelper.getInstance().getAnalysis().trackEvent(_gameActivity, "450003::GAME_SERVER_PAY", params);
                    } else {
                        jsCall("payCallback","fail");
                    }
                    break;
                }
                // For both ad results any non-zero code counts as a failure and is sent as fail.
                case DALVADEXConst.REQ_AD_PLAYED: {
                    if (resultCode == 0) {
                        jsCall("showAdCallback","success");
                        Log.i(TAG,"success|广告播放成功");
                    } else {

                        jsCall("showAdCallback","fail");
                        Log.i(TAG,"success|广告播放失败");
                    }
                    break;
                }
                case DALVADEXConst.REQ_AD_READY: {
                    if (resultCode == 0) {
                        jsCall("ReadyAdCallback","success");
                        Log.i(TAG,"success|广告准备就绪");
                    } else {
                        jsCall("ReadyAdCallback","fail");
                        Log.i(TAG,"fail|广告准备失败");
                    }
                    break;
                }
                case DALVADEXConst.REQ_GAME_INVITE: {
                    if (resultCode == 0) {
                        jsCall("gameInvitesCallback","success");
                        Log.i(TAG,"success|游戏邀请成功");
                    } else {
                        jsCall("gameInvitesCallback","fail");
                        Log.i(TAG,"fail|游戏邀请失败");
                    }
                    break;
                }
                case DALVADEXConst.REQ_SHARE: {
                    if (resultCode == 0) {
                        jsCall("shareCallback","success");
                        Log.i(TAG,"success|分享成功");
                    } else {
                        jsCall("shareCallback","fail");
                        Log.i(TAG,"fail|分享失败");
                    }
                    break;
                }
                // Builds one object mapping each productId to its productPrice text and sends it
                // after success|. Example: [{"productId":"p1","productPrice":"0.99"}] gives
                // success|{"p1":"0.99"}, and an empty array gives success|{}. A repeated productId
                // keeps the later price. The three product fields end up holding the last
                // product's values. A parse error sends nothing.
                case DALVADEXConst.REQ_SKUS: {
                    if (resultCode == 0){
                        try {

                            Log.v(TAG, "=====Dianhun REQ_SKUS " + data);
                            JSONObject data_obj = new JSONObject();
                            JSONArray data_arr =  new JSONArray(data);
                            for (int i = 0; i < data_arr.length(); i++){
                                JSONObject product_obj = data_arr.getJSONObject(i);
                                logproductId = product_obj.optString("productId");
                                logproductPrice = product_obj.optString("productPrice");
                                data_obj.put(logproductId,logproductPrice);
                                logCurrency = product_obj.optString("productCurrency");
                            }
                            jsCall("querySkusCallback","success"+"|"+data_obj.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        jsCall("querySkusCallback","fail");
                    }
                    break;
                }

                // Parsed like REQ_LOGIN, but the reply ends with userinfo instead of sign. The
                // account id goes only to script, and only the stored account name is refreshed. A
                // failed link is only logged.
                case DALVADEXConst.REQ_LINK:{
                    Log.i(TAG, "=====Dianhun link result code: " + resultCode);
                    if (resultCode == 0) {
                        try {
                            JSONObject user = new JSONObject(data);
                            String log_type = String.valueOf(user.optLong("logintype"));
                            String accountId2 = String.valueOf(user.optLong("accountId"));
                            String user_id2 = user.optString("token");
                            dhaccount = user.optString("accountName");
                            String isadult2 = user.optString("sign");
                            String listime2 = String.valueOf(user.optLong("loginTimestamp"));
                            String userinfo = user.optString("userinfo");

                            //获取登录参数 ts
                            String ts = listime2;
                            String loginParam = getLoginParam(ts);

                            String ret = "success|" + accountId2 + "|" + log_type + "|" + user_id2 + "|" + listime2 + "|" + userinfo;

                            Log.d(TAG, "=====Dianhun ret:" + ret);
                            jsCall("linkAccountCallback", ret);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "=====Dianhun login falied.");
                    }
                    break;
                }


            }
        }
    }


    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface nif = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();

                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return "0.0.0.0";
    }

    /**
     * Runs on the caller's thread and reads only the first clip item. The item is coerced to text,
     * so non-text items still give a string; an empty clipboard gives "".
     */
    public static String getClipText() {
        ClipboardManager clipboardManager = (ClipboardManager) _gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount()> 0) {
            return clipData.getItemAt(0).coerceToText(_gameActivity).toString();
        }
        return  "";
    }

    /**
     * Posts the write to the UI thread and replaces the primary clip with plain text under the
     * label text. Errors are only printed.
     */
    public static void setClipText(String content) {

        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {

                            ClipboardManager clipboardManager = (ClipboardManager) _gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", content));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }



}
