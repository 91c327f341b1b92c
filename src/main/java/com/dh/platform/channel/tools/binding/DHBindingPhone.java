/*
 * Talks to the server's phone-binding endpoint for an account, and draws the binding form that a
 * login waits on. Each public step passes its action name and the caller's params to request.
 * request adds appid, user id and token, posts the form, and turns the JSON reply into one
 * callback answer. bind and bindSafe wrap the caller's callback in logged, so the outcome is
 * written to the SDK log before the caller hears it. delegate builds the form in code, sends codes
 * and the bind for the account it was given, and answers its callback once: success after a bind,
 * cancel on any other close.
 */
package com.dh.platform.channel.tools.binding;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.platform.DHPlatform;
import com.dh.platform.constant.SdkStatus;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone and security phone of an account, at the server (URL table "bindPhoneUrl"): each step
 * is answered (REQ_BIND_PHONE, 0, data) or (REQ_BIND_PHONE, 1, reason). delegate is the binding
 * window a login asks for: bound, it answers 0 with {"success":"1","bindChange","bindAccount"};
 * closed, 1.
 */
public final class DHBindingPhone {
    /**
     * The request code of every answer this class gives, whatever the step.
     */
    public static final int REQ_BIND_PHONE = 127;

    /**
     * Only static methods; no instance is made.
     */
    private DHBindingPhone() {
    }

    public static void query(Activity activity, JSONObject params, IDHSDKCallback callback) {
        request(activity, "query", params, null, null, callback);
    }

    public static void send(Activity activity, JSONObject params, IDHSDKCallback callback) {
        request(activity, "send", params, null, null, callback);
    }

    public static void bind(Activity activity, JSONObject params, IDHSDKCallback callback) {
        request(activity, "bind", params, null, null, logged(SdkStatus.PHONE_BIND_ROLE_SUC, SdkStatus.PHONE_BIND_ROLE_FAIL, callback));
    }

    public static void querySafe(Activity activity, JSONObject params, IDHSDKCallback callback) {
        request(activity, "querySecurity", params, null, null, callback);
    }

    public static void bindSafe(Activity activity, JSONObject params, IDHSDKCallback callback) {
        // The start is logged before the request; for the plain phone, a bind's start is logged
        // only in delegate's submit.
        DHLogger.d(SdkStatus.BIND_SECURITY_PHONE_START, "401", DHLogJson.Json().log("").toJson());
        request(activity, "bindSecurity", params, null, null, logged(SdkStatus.BIND_SECURITY_PHONE_SUC, SdkStatus.BIND_SECURITY_PHONE_FAIL, callback));
    }

    /** The binding window for the account of params (accountid, token) that a login is waiting on. */
    public static void delegate(final Activity activity, final JSONObject params, final IDHSDKCallback callback) {
        // optString gives an empty string for a missing key, so params without these send empty
        // values rather than the login's account, because request falls back only on null.
        final String accountid = params.optString("accountid");
        final String token = params.optString("token");
        // An array, so the listeners below can change the flag; it lets the callback hear either
        // the bind or the cancel, never both.
        final boolean[] answered = {false};
        final Dialog window = new Dialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText phone = field(activity, "手机号", "bind_phone");
        final EditText code = field(activity, "验证码", "bind_code");
        Button sendCode = button(activity, "获取验证码", "bind_send");
        Button submit = button(activity, "绑定", "bind_submit");
        Button close = button(activity, "关闭", "bind_close");
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the field holds, trimmed; the reply only shows a toast and never
                // reaches callback.
                request(activity, "send", put(new JSONObject(), "phone", phone.getText().toString().trim()), accountid, token, toast(activity));
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject bind = put(new JSONObject(), "phone", phone.getText().toString().trim());
                put(bind, "code", code.getText().toString().trim());
                DHLogger.d(SdkStatus.PHONE_BIND_ROLE_START, "401", DHLogJson.Json().log(accountid).toJson());
                request(activity, "bind", bind, accountid, token, new IDHSDKCallback() {
                    @Override
                    public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                        // A failed bind leaves the window open so the user can try again; only
                        // success closes it.
                        if (resultCode != 0) {
                            DHLogger.e(SdkStatus.PHONE_BIND_ROLE_FAIL, "401", DHLogJson.Json().log(data).toJson());
                            DHUIHelper.ShowToast(activity, data);
                            return;
                        }
                        DHLogger.d(SdkStatus.PHONE_BIND_ROLE_SUC, "401", DHLogJson.Json().log(accountid).toJson());
                        JSONObject bound = DHJsonUtils.fromJson(data);
                        // Set before dismiss, so the dismiss listener, which runs on every close,
                        // does not also answer cancel.
                        answered[0] = true;
                        window.dismiss();
                        JSONObject answer = new JSONObject();
                        put(answer, "success", "1");
                        // The server's data may lack these keys or fail to parse; the defaults
                        // keep the answer's shape. For example, data {"bindAccount":"u1"} gives
                        // {"success":"1","bindChange":"0","bindAccount":"u1"}.
                        put(answer, "bindChange", bound == null ? "0" : bound.optString("bindChange", "0"));
                        put(answer, "bindAccount", bound == null ? "" : bound.optString("bindAccount"));
                        callback.onDALVADEXResult(REQ_BIND_PHONE, 0, answer.toString());
                    }
                });
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // Every close passes here, from the close button or from the dismiss after a successful
        // bind; only a close that nothing has answered yet reports cancel.
        window.setOnDismissListener(d -> {
            if (!answered[0]) {
                answered[0] = true;
                DHLogger.d(SdkStatus.PHONE_BIND_ROLE_CANCEL, "401", DHLogJson.Json().log(accountid).toJson());
                callback.onDALVADEXResult(REQ_BIND_PHONE, 1, "cancel");
            }
        });
        form.addView(phone);
        form.addView(sendCode);
        form.addView(code);
        form.addView(submit);
        form.addView(close);
        window.setContentView(form);
        // Not cancelable, so the back key and outside taps cannot close it; only the close button
        // or a successful bind do.
        window.setCancelable(false);
        window.show();
        DHLogger.d(SdkStatus.SHOW_BIND_PHONE_UI, "401", DHLogJson.Json().log(accountid).toJson());
    }

    /** A step for the account (the login's when accountid is null), with the params' role and fields. */
    private static void request(Activity activity, String action, JSONObject params, String accountid, String token, final IDHSDKCallback callback) {
        // The login's account and token, used only where delegate's accountid or token is null.
        DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        ConcurrentHashMap<String, String> form = new ConcurrentHashMap<>();
        // The caller's keys are copied first, so action, appid, userid and token, set after them,
        // override any params of the same name.
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.put(key, params.optString(key));
        }
        form.put("action", action);
        form.put("appid", CacheManager.getString("dh_appId"));
        // String.valueOf turns a null id into the text "null" rather than throwing.
        form.put("userid", String.valueOf(accountid != null ? accountid : login.accountid));
        form.put("token", String.valueOf(token != null ? token : login.token));
        DHHttpUtils.post(activity, DHUrl.queryUrl(activity, "bindPhoneUrl", null), form, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject answer = DHJsonUtils.fromJson(result);
                // Only code 1 is success, and its data object, or an empty string when absent, is
                // the answer. Anything else answers the reply's msg, or the raw text when the
                // reply did not parse; for example {"code":0,"msg":"expired"} answers (127, 1,
                // "expired").
                if (answer != null && answer.optInt("code") == 1) {
                    JSONObject data = answer.optJSONObject("data");
                    callback.onDALVADEXResult(REQ_BIND_PHONE, 0, data == null ? "" : data.toString());
                } else {
                    callback.onDALVADEXResult(REQ_BIND_PHONE, 1, answer == null ? String.valueOf(result) : answer.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures answer in the same form as refusals, so callers handle one
                // failure shape.
                callback.onDALVADEXResult(REQ_BIND_PHONE, 1, strMsg);
            }
        });
    }

    /**
     * Logs the outcome under the given success or failure status, then passes the answer on
     * unchanged.
     */
    private static IDHSDKCallback logged(final String success, final String failure, final IDHSDKCallback callback) {
        return new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                if (resultCode == 0) {
                    DHLogger.d(success, "401", DHLogJson.Json().log(data).toJson());
                } else {
                    DHLogger.e(failure, "401", DHLogJson.Json().log(data).toJson());
                }
                callback.onDALVADEXResult(requestCode, resultCode, data);
            }
        };
    }

    /**
     * Used for the code request only: the user sees the result in a toast, and no callback is
     * answered.
     */
    private static IDHSDKCallback toast(final Activity activity) {
        return new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                DHUIHelper.ShowToast(activity, resultCode == 0 ? "验证码已发送" : data);
            }
        };
    }

    /**
     * Returns the same object whether or not put throws, so a call can start a chain, as in
     * put(new JSONObject(), ...).
     */
    private static JSONObject put(JSONObject json, String key, String value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            return json;
        }
    }

    /**
     * Each field is a bare EditText with a fixed tag, so the form needs no layout resource.
     */
    private static EditText field(Activity activity, String hint, String tag) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setTag(tag);
        return field;
    }

    private static Button button(Activity activity, String text, String tag) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTag(tag);
        return button;
    }
}
