/*
 * Singleton that runs the account's anti-addiction and real-name checks against the server and
 * reports outcomes through an IDHSDKCallback. queryAddict and queryAccountType post form requests
 * and hand their results to an AntiAddictCallback. checkRealName only reports the current status,
 * under request code 31. realNameAuth first checks the account type and may require linking an
 * account. It then opens a web dialog through openRealNameAuthDialog and re-queries the status
 * after that dialog returns, before reporting under REQ_REAL_NAME. The activity, the result
 * callback and the open dialog are instance fields shared between the flows, so each new call
 * replaces the callback that earlier flows report to.
 */
package com.dh.platform.channel.dianhun;

import android.app.Activity;
import android.net.Uri;

import com.dh.DALVADEXConst;
import com.dh.DALVADEXHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.dianhun.ui.AntiAddictDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DHAntiAddictHelper {

    /**
     * Last activity handed to checkRealName. The no-argument checkRealName reuses it and falls
     * back to DALVADEXHelper's activity only while it is null.
     */
    private Activity mActivity;

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static DHAntiAddictHelper mDHAntiAddictHelper = new DHAntiAddictHelper();

    /**
     * Dialog opened by the latest openRealNameAuthDialog. checkRealName dismisses it before
     * querying again.
     */
    AntiAddictDialog dialog;

    private DHAntiAddictHelper() {

    }

    /**
     * Receiver for the results of both flows. realNameAuth and checkRealName overwrite it, and
     * every report is dropped while it is null.
     */
    private IDHSDKCallback mCallback;

    public static DHAntiAddictHelper getInstance() {
        return mDHAntiAddictHelper;
    }

    /**
     * realNameAuth outcomes are reported under REQ_REAL_NAME, with result 0 for success and 1
     * for failure. Nothing is reported while mCallback is null.
     */
    void callbackOk(final String result) {
        if (mCallback != null) {
            mCallback.onDALVADEXResult(DALVADEXConst.REQ_REAL_NAME, 0, result);
        }
    }

    void callbackFail(final String result) {
        if (mCallback != null) {
            mCallback.onDALVADEXResult(DALVADEXConst.REQ_REAL_NAME, 1, result);
        }
    }

    public void checkRealName() {

        if (mActivity == null) {
            mActivity = DALVADEXHelper.getInstance().getActivity();
        }

        // Reuses the stored callback, so results reach whichever callback the last flow
        // registered, or nobody if none was set.
        checkRealName(mActivity, mCallback);
    }

    public void checkRealName(final Activity activity, final IDHSDKCallback callback) {
        mCallback = callback;
        mActivity = activity;
        // The login result is read at call time, and its accountid and token identify the user to
        // the status query.
        final int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        final DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();

        // Any dialog left open by a previous real-name flow is closed before the new status query
        // starts.
        if(dialog != null){
            dialog.dismissDialog();
        }

        // Only the status query runs here and no dialog is shown. Success forwards the response's
        // data field, and failure forwards the raw body or an error description, both under
        // request code 31.
        queryAddict(activity, "" + appId, login.accountid, login.token, new DHAntiAddictHelper.AntiAddictCallback() {

            @Override
            public void onSuccess(final String result) {
                Log.d(result);
                if (mCallback != null) {
                    mCallback.onDALVADEXResult(31, 0, result);
                }
            }

            @Override
            public void onFailed(final String result) {
                if (mCallback != null) {
                    mCallback.onDALVADEXResult(31, 1, result);
                }
            }
        });
    }


    public void queryAddict(Activity activity, String appId, String userId, String token, final AntiAddictCallback callback) {
        // ConcurrentHashMap rejects null keys and values, so appId, userId and token must be
        // non-null, or put throws before any request is sent.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>(4);
        params.put("action", "gettokenauth");
        params.put("appid", appId);
        params.put("userid", userId);
        params.put("token", token);

        DHHttpUtils.post(activity, DHUrl.queryAddictUrl(activity), params, new DHHttpCallBack<String>(activity) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                JSONObject jObj = DHJsonUtils.fromJson(t);
                // Success needs a parsable body whose result field equals 1, and the caller then
                // gets only the data field as a string. For example,
                // {"result":1,"data":{"isRealNameAuth":1}} yields {"isRealNameAuth":1}. Anything
                // else passes the whole body to onFailed.
                if (jObj != null && jObj.optInt("result") == 1) {
                    final String data = jObj.optString("data");
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(t);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                if (callback != null) {
                    // Transport failures are flattened into one text made of the throwable message
                    // (empty when the throwable is null), strMsg and errorNo.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(" Throwable-->>").append(t == null ? "" : t.getMessage())
                            .append("strMsg -->>").append(strMsg)
                            .append("  errorno -->>").append(errorNo);
                    callback.onFailed(stringBuilder.toString());
                }
            }
        });
    }

    /**
     * @param activity
     * @param userId
     * @param callback
     */
    public void queryAccountType(final Activity activity, String userId, final AntiAddictCallback callback) {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>(3);
        // The appid comes from the same source as in checkRealName. This request identifies the
        // account only by userid and sends no token.
        final int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        params.put("action", "getaccounttype");
        params.put("appid", "" + appId);
        params.put("userid", userId);

        DHHttpUtils.post(activity, DHUrl.accountTypeUrl(activity), params, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The raw response body is passed on unparsed, so the caller must read result and
                // accountType itself.
                callback.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                // A connection-failed notice is shown to the user before the failure is reported.
                DHUIHelper.showConnectionFailed(activity, strMsg);
                if (callback != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(" Throwable-->>").append(t == null ? "" : t.getMessage())
                            .append("strMsg -->>").append(strMsg)
                            .append("  errorno -->>").append(errorNo);
                    callback.onFailed(stringBuilder.toString());
                }
            }
        });
    }


    /**
     * 实名认证，账号类型为 3 时需先绑定账号
     *
     * @param activity
     * @param callback
     */
    public void realNameAuth(final Activity activity, final IDHSDKCallback callback) {
        mCallback = callback;
        // Only the account id is sent for the type check. The token is used later by the status
        // query in openRealNameAuthDialog.
        String userId = DHPlatform.getInstance().getSDKCfg().getLoginResult().accountid;

        queryAccountType(activity, userId, new AntiAddictCallback() {

            @Override
            public void onSuccess(String data) {
                final JSONObject jObj = DHJsonUtils.fromJson(data);
                // A body whose result is not 1 fails the check.
                if (jObj != null && jObj.optInt("result") == 1) {
                    int accountType = jObj.optInt("accountType");

                    // Types 1 and 2 open the dialog directly, while type 3 must link an account
                    // first. Other types fail the check.
                    switch (accountType) {
                        case 1: {
                            openRealNameAuthDialog(activity);
                        }
                        break;
                        case 2: {
                            openRealNameAuthDialog(activity);
                        }
                        break;
                        case 3: {
                            // The toast tells the user to link an account. The link flow's own
                            // result then decides whether verification goes on.
                            DHUIHelper.ShowToast(activity, "您需要先绑定账号");

                            DHPlatform2dianhun.getInstance().link(activity, "dianhun", new IDHSDKCallback() {
                                @Override
                                public void onDALVADEXResult(int requestCode, int resultCode, final String resultData) {

                                    // Linking counts as done only for REQ_LINK with result
                                    // 0. Anything else is reported as a realNameAuth failure.
                                    if (requestCode == DALVADEXConst.REQ_LINK && resultCode == 0) {
                                        openRealNameAuthDialog(activity);
                                    } else {
                                        callbackFail(resultData);
                                    }
                                }
                            });
                        }
                        break;
                        default:
                            callbackFail(data);
                            break;
                    }
                } else {
                    callbackFail(data);
                }
            }

            @Override
            public void onFailed(String data) {
                // Transport failures arrive here after queryAccountType has already shown its
                // connection notice.
                callbackFail(data);
            }
        });
    }


    private void openRealNameAuthDialog(final Activity activity) {
        // appId and login are captured once here and reused by the re-query after the dialog
        // returns, so a login change in the meantime is not picked up there.
        final int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        final DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();

        queryAddict(activity, "" + appId, login.accountid, login.token, new DHAntiAddictHelper.AntiAddictCallback() {

            @Override
            public void onSuccess(String result) {
                final JSONObject jObj = DHJsonUtils.fromJson(result);
                if (jObj != null) {
                    // optInt yields 0 when the key is missing or not numeric, so a data object
                    // without isRealNameAuth also opens the dialog.
                    final int isRealAuth = jObj.optInt("isRealNameAuth");

                    if (isRealAuth == 0) {
                        DHLogger.d("000000::SDK_CLIENT_OPEN_REAL", "401",
                                DHLogJson.Json().base("account_id", login.accountid).log("real success").toJson());
                        // Stored in the field so that a later checkRealName can dismiss it.
                        dialog = AntiAddictDialog.newInstance_2(getRealNameAuthUrl(activity));
                        // The dialog reports under request code 22. The request argument is not
                        // inspected, only result.
                        dialog.setDALVADEXCallback(22, new IDHSDKCallback() {
                            @Override
                            public void onDALVADEXResult(int request, int result, String data) {
                                // On dialog result 0 the status is queried again. Success is
                                // reported only when that second response shows the real name.
                                if (result == 0) {
                                    queryAddict(activity, "" + appId, login.accountid, login.token, new AntiAddictCallback() {
                                        @Override
                                        public void onSuccess(String data) {
                                            JSONObject jObj = DHJsonUtils.fromJson(data);
                                            // A missing isRealNameAuth reads as 0 here too and
                                            // counts as failure, with a toast asking the user to
                                            // retry.
                                            if (jObj != null && jObj.optInt("isRealNameAuth") != 0) {
                                                DHLogger.d("000000::SDK_CLIENT_OPEN_REAL_SUCCESS", "401",
                                                        DHLogJson.Json().base("account_id", login.accountid).log("real success").toJson());
                                                callbackOk(data);
                                            } else {
                                                DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL", "401",
                                                        DHLogJson.Json().base("account_id", login.accountid).log("real fail " + data).toJson());
                                                DHUIHelper.ShowToast(activity, "实名认证查询验证失败, 请重试");
                                                callbackFail(data);
                                            }
                                        }

                                        @Override
                                        public void onFailed(String data) {
                                            DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL", "401",
                                                    DHLogJson.Json().base("account_id", login.accountid).log("real fail " + data).toJson());
                                            callbackFail(data);
                                        }
                                    });
                                } else {
                                    callbackFail(data);
                                    DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL", "401",
                                            DHLogJson.Json().base("account_id", login.accountid).log("real fail " + data).toJson());
                                }
                            }
                        });
                        // Shown with the tag AntiAddictDialog. The outcome arrives later through
                        // the callback registered above.
                        dialog.showDialog(activity, "AntiAddictDialog");
                    } else {
                        // Already verified: success is reported with the data string and no dialog
                        // is shown.
                        callbackOk(result);
                    }
                } else {
                    // Data that does not parse as JSON is reported as a failure with the raw
                    // string.
                    callbackFail(result);
                }
            }

            @Override
            public void onFailed(String result) {
                callbackFail(result);
            }
        });
    }


    private String getRealNameAuthUrl(Activity activity) {
        // Login details are read fresh here instead of using the values captured by the caller.
        int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();

        String accountid = result.accountid; //用户id  accountid
        String account = result.account; //用户名称 (account)
        String token = result.token; //token
        String logintype = result.logintype; //登录类型

        StringBuilder builder = new StringBuilder();
        // Example: appid 100, userid 7 and account "a b" give ?appid=100&userid=7&username=a%20b
        // and so on. appid, userid and logintype are appended as they are, and rd is a fixed value
        // that is already percent-encoded.
        builder.append(DHUrl.antiAddictUrl(activity))
                .append("?appid=" + appId)
                .append("&userid=" + accountid)
                .append("&username=" + Uri.encode(account))
                .append("&logintype=" + logintype)
                .append("&token=" + Uri.encode(token))
                .append("&rd=%2fusercenter%2fidcard.aspx%3ftype%3dgameverify");

        // trim() only strips leading and trailing whitespace. The user name and token are
        // percent-encoded.
        return builder.toString().trim();
    }

    /**
     * What the payload means depends on the caller. From queryAddict, onSuccess receives the
     * response's data field and onFailed the raw body or an error description. From
     * queryAccountType, onSuccess receives the raw body.
     */
    public interface AntiAddictCallback {
        void onSuccess(String data);

        void onFailed(String data);
    }
}
