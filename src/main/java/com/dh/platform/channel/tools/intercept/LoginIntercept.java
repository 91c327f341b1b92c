/*
 * Filters the results of SDK API calls before they reach the caller's callback, and passes most of
 * them through unchanged. Failed results and logout pass straight on. A login result is parsed for
 * its userinfo.indulge block, and those flags decide among three outcomes: the login passes, the
 * channel plugin first runs real-name authentication, or the account is logged out and logged in
 * again. The auth and re-login paths call intercept again on the new result, so the same checks
 * repeat until the login passes or fails.
 */
package com.dh.platform.channel.tools.intercept;

import android.app.Activity;
import android.content.Context;

import com.dh.api.base.DHBaseInterface;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginIntercept implements DHBaseInterface {

    /**
     * 登陆拦截器
     */
    @Override
    public void intercept(final Context context, final Object plugin, final String apiType, final IDHSDKCallback callback, final int requestCode, final int resultCode, final String result) {

        Log.d("LoginIntercept " +apiType + " " + requestCode + " " + resultCode + " " + result);
        // A result code of 1 is passed on untouched; the failures produced further down also use
        // 1, so a re-login that fails ends here when it re-enters.
        if (1 == resultCode){
            if (null != callback) callback.onDALVADEXResult(requestCode,resultCode,result);
            return;
        }
        // Any apiType other than logout and login falls out of the switch and is passed on at the
        // end.
        switch (apiType) {

            case "logout":
                if (null != callback) callback.onDALVADEXResult(requestCode,resultCode,result);
                return;

            case "login":
                try {
                    // A result that is not JSON throws here and is reported as a failure by the
                    // catch at the bottom.
                    JSONObject response = new JSONObject(result);
                    if (!response.has("userinfo")){
                        if (null != callback) callback.onDALVADEXResult(requestCode,resultCode,result);
                        return;
                    }
                    // logintype must be present, or get throws JSONException and the login is
                    // reported as failed.
                    String loginType = String.valueOf(response.get("logintype"));
                    JSONObject userinfo = null;
                    String userinfojson = "";
                    // userinfo is first read as text and parsed below; if reading it as text
                    // throws, it is taken as a nested JSON object instead, so userinfo stays null
                    // only on the text path.
                    try {
                        userinfojson = response.getString("userinfo");
                    } catch (JSONException e) {
                        userinfo = response.getJSONObject("userinfo");
                    }
                    if (userinfo == null) {
                        userinfo = new JSONObject(userinfojson);
                    }
                    if (!userinfo.has("indulge")) {
                        if (null != callback) callback.onDALVADEXResult(requestCode, resultCode, result);
                        return;
                    }
                    JSONObject indulge = userinfo.getJSONObject("indulge");
                    // Every one of these keys must be present, with numbers for all but sdkInfo;
                    // one missing key throws and the whole login is reported as failed.
                    int realNameAuthLevel = indulge.getInt("realNameAuthLevel");
                    int indulgeLevel = indulge.getInt("indulgeLevel");
                    int isIndulge = indulge.getInt("indulge");
                    final int isRealNameAuth = indulge.getInt("isRealNameAuth");
                    int isAdult = indulge.getInt("isAdult");
                    int age = indulge.getInt("age");
                    final String sdkInfo = indulge.getString("sdkInfo");

                    // plugin must be an IDHPlatformUnion or null, and null means there is no
                    // channel to run auth or re-login with; context must also be an Activity for
                    // the calls below.
                    final IDHPlatformUnion platformUnion = (IDHPlatformUnion)plugin;

                    if (isRealNameAuth == 0){//实名制需要认证
                        if (realNameAuthLevel == 0){//不需要说明
                            if (null != callback) callback.onDALVADEXResult(requestCode,resultCode,result);
                            return;
                        }else if (realNameAuthLevel == 1){ //可关闭的实名制
                            if (null == platformUnion){
                                if (null != callback) callback.onDALVADEXResult(requestCode,resultCode,result);
                                return;
                            }
                            platformUnion.realNameAuth((Activity) context, new IDHSDKCallback() {
                                @Override
                                public void onDALVADEXResult(int authRequestCode, int authResultCode, String authResult) {
                                    // The auth outcome is ignored here: the original login result
                                    // is delivered whether auth succeeded or not.
                                    if (null != callback) callback.onDALVADEXResult(requestCode, resultCode, result);
                                }

                            });

                            return;
                        }else if (realNameAuthLevel == 2){
                            if (null == platformUnion){
                                // Mandatory level without a channel: the login fails with code 1
                                // and sdkInfo as the message.
                                if (null != callback) callback.onDALVADEXResult(requestCode, 1, String.valueOf(sdkInfo));
                                return;
                            }

                            platformUnion.realNameAuth((Activity) context, new IDHSDKCallback() {
                                @Override
                                public void onDALVADEXResult(int authRequestCode, int authResultCode, String authResult) {
                                    Log.d(authRequestCode + "," + authResultCode + "," + authResult);
                                    if (authResultCode == 0) {
                                        // On auth success the auth result is treated as a fresh
                                        // login result with the original result code and run
                                        // through the checks again, so it must carry the same
                                        // userinfo.indulge shape; once isRealNameAuth is no longer
                                        // 0, the indulge branch decides.
                                        intercept(context,plugin,apiType,callback,requestCode,resultCode,authResult);
                                    } else {
                                        // Any other auth code shows the auth text as a toast and
                                        // fails the login with code 1.
                                        DHUIHelper.ShowToast(context, authResult);
                                        callback.onDALVADEXResult(requestCode, 1, authResult);
                                    }
                                }
                            });
                            return;
                        }else {
                            // Another level asks for nothing: the login passes.
                            if (null != callback) callback.onDALVADEXResult(requestCode,resultCode,result);
                            return;
                        }
                    }else {

                        if (isIndulge == 0){//不受限制
                            if (null != callback) callback.onDALVADEXResult(requestCode,resultCode,result);
                            return;
                        }else if (isIndulge == 1){
                            // For a restricted account: log out, log in again, then re-run the
                            // interceptor on the new login's result and result code. The first
                            // request code is kept. Without a channel the login fails.
                            if (null == platformUnion){
                                if (null != callback) callback.onDALVADEXResult(requestCode, 1, String.valueOf(sdkInfo));
                                return;
                            }
                            platformUnion.logout((Activity) context, new IDHSDKCallback() {
                                @Override
                                public void onDALVADEXResult(int logoutRequestCode, int logoutResultCode, String logoutResult) {
                                    platformUnion.login((Activity) context, new IDHSDKCallback() {
                                        @Override
                                        public void onDALVADEXResult(int loginRequestCode, int loginResultCode, String loginResult) {
                                            // Example: if the new login returns code 1, the
                                            // re-entered call hits the first check and passes that
                                            // failure on; with code 0 its userinfo is checked
                                            // again, and the cycle repeats while indulge stays 1.
                                            intercept(context,plugin,apiType,callback,requestCode,loginResultCode,loginResult);
                                        }
                                    });
                                }
                            });
                            return;
                        }else {
                            // Indulge values other than 0 and 1 let the login pass.
                            if (null != callback) callback.onDALVADEXResult(requestCode,resultCode,result);
                            return;
                        }
                    }

                } catch (JSONException e) {
                    // Parse errors end the login as failed with code 1 and the text "fail "
                    // followed by the exception.
                    if (null != callback) callback.onDALVADEXResult(requestCode, 1, "fail " + e.toString());
                }
                return;
        }

        if (null != callback) callback.onDALVADEXResult(requestCode,resultCode,result);
    }
}
