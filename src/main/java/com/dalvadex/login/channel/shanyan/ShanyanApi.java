/*
 * Wraps a platform plugin looked up by class name. init asks the plugin for a result that is kept
 * as resultJson and read by the carrier, number and protocol getters. doLogin asks the plugin for
 * a token and posts it to the login server. Replies from the plugin and from the server both
 * arrive through callbacks, and the login listener sits in a field that is read when the server
 * replies. When platform is null, init and doLogin return without calling any listener.
 */
package com.dalvadex.login.channel.shanyan;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanyanApi {
    private static ShanyanApi instance = new ShanyanApi();

    /**
     * Set only by a successful init callback; it is null before that, or when the result string is
     * not JSON, and then every getter returns an empty string.
     */
    private JSONObject resultJson;
    LoginListener loginListener;
    private IDHPlatform platform;
    private ShanyanApi() {

        // The plugin is looked up once, when the eagerly built singleton is constructed.
        if (platform == null) {
            platform = (IDHPlatform) DHHookUtils.getClassSingleton("com.dh.platform.channel.shanyan.DHPlatform2shanyan");
        }
    }

    public static ShanyanApi getInstance() {
        return instance;
    }

    public void init(Activity activity,final MessageListener messageListener) {
        if (platform != null) {
            platform.init(activity, new IDHSDKCallback() {
                @Override
                public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                    // resultCode 0 means success, and data is then JSON holding an int code and a
                    // result string.
                    if (resultCode == 0) {
                        try {
                            JSONObject json = new JSONObject(data);
                            int code = json.optInt("code");
                            String result = json.optString("result");

                            // messageListener is told before resultJson is replaced, so getters
                            // called inside onSuccess still see the previous result. If data
                            // itself is not JSON, the stack trace is printed and neither listener
                            // method runs.
                            messageListener.onSuccess(code, result);

                            try {
                                resultJson = new JSONObject(result);
                            } catch (JSONException e1) {
                                resultJson = null;
                                new DHException(e1).log();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        messageListener.onFail(data);
                    }
                }
            });
        }
    }
    /**
     * Maps the three carrier codes to Chinese display names; any other code, a missing key or no
     * stored result gives an empty string.
     */
    public String getTelecom() {
        String telecom = "";
        if (resultJson != null) {
            switch (resultJson.optString("telecom")){
                case "CTCC":telecom = "中国电信";break;
                case "CUCC":telecom = "中国联通";break;
                case "CMCC":telecom = "中国移动";break;
                default:break;
            }
        }
        return telecom;

    }
    /**
     * Like the two getters below, returns an empty string when there is no result or the key is
     * missing, because optString falls back to an empty string.
     */
    public String getProtocolUrl() {
        if (resultJson == null) {
            return "";
        }
        return resultJson.optString("protocolUrl");
    }
    public String getNumber() {
        if (resultJson == null) {
            return "";
        }
        return resultJson.optString("number");
    }
    public String getProtocolName() {
        if (resultJson == null) {
            return "";
        }
        return resultJson.optString("protocolName");
    }
    public void doLogin(final Activity activity, final LoginListener loginListener) {
        Log.d("闪验拉起授权开始" );
        // Kept in a field, not captured: the server callback reads it at reply time, so a newer
        // doLogin call takes over delivery of an earlier pending result.
        this.loginListener = loginListener;
        if (platform != null) {
            platform.login(activity, new IDHSDKCallback() {
                @Override
                public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                    // On success data is the flash token that is posted to the server.
                    if (resultCode == 0) {
                        AnalysisUtils.getInstance().trackLogin(activity, "flashlogin");
                        Log.d("闪验拉起Example登录" );
                        DHHttpCallBack<String> callBack = new DHHttpCallBack<String>(activity) {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                if (ShanyanApi.this.loginListener != null) {
                                    ShanyanApi.this.loginListener.onLoginSuccess(result);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (ShanyanApi.this.loginListener != null) {
                                    ShanyanApi.this.loginListener.onLoginFail("网络异常");
                                }
                            }
                        };
                        // The request carries the device hash, the flash token and the app id;
                        // ConcurrentHashMap rejects null values, so each of these must be non-null
                        // or put throws.
                        String url = ServerUrls.getLoginUrl(activity) + "/Native/AjaxQuickLoginSDK.ashx";
                        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                        map.put("action", "getbindchannel");
                        map.put("mobileinfo", DHDeviceUtils.getDeviceMD5(activity));
                        map.put("flashtoken", data);
                        // the earlier "action" value is replaced here
                        map.put("action", "flashlogin");
                        map.put("appid", "" + LoginService.getAppId(activity));
                        DHHttpUtils.post(activity, url, map, callBack);

                    } else {
                        // Uses the argument rather than the field, and reports that the plugin
                        // gave no token.
                        loginListener.onLoginFail("闪验拉起授权token失败");
                    }


                }
            });
        }

    }

}
