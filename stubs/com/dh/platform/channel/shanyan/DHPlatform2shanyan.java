/*
 * Stand-in for the one-tap phone login plug-in (an operator sign-in service, not rebuilt): it
 * reads the SIM's line number and operator through TelephonyManager; init answers the operator
 * (CMCC, CUCC, CTCC) and number with the operator's agreement, and login a flash token for the
 * number ("flash." and the number in Base64), which the account server reads back.
 */
package com.dh.platform.channel.shanyan;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class DHPlatform2shanyan extends IDHPlatformUnion {
    private static final DHPlatform2shanyan INSTANCE = new DHPlatform2shanyan();

    private DHPlatform2shanyan() {
    }

    public static DHPlatform2shanyan getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        String number = number(activity);
        if (number.isEmpty()) {
            answer(callback, 0, 1, "no phone number on this device");
            return;
        }
        String telecom = telecom(activity);
        try {
            JSONObject result = new JSONObject().put("telecom", telecom).put("number", number)
                    .put("protocolName", agreement(telecom)).put("protocolUrl", "https://example.org/operator/" + telecom.toLowerCase());
            answer(callback, 0, 0, new JSONObject().put("code", 1022).put("result", result.toString()).toString());
        } catch (JSONException e) {
            answer(callback, 0, 1, e.toString());
        }
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        String number = number(activity);
        if (number.isEmpty()) {
            answer(callback, 1, 1, "no phone number on this device");
            return;
        }
        answer(callback, 1, 0, "flash." + Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /**
     * Unlike the operator's one-tap login, which gets the number through the carrier's network
     * check over mobile data rather than from the SIM, this stub reads getLine1Number, which is
     * often empty. Here an empty number, or a missing phone-state permission, gives "" and so a
     * failure answer from init and login.
     */
    private static String number(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = manager == null ? null : manager.getLine1Number();
            return TextUtils.isEmpty(number) ? "" : number.replaceFirst("^\\+86", "");
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String telecom(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? "" : String.valueOf(manager.getSimOperator());
        switch (operator) {
            case "46001":
            case "46006":
            case "46009":
                return "CUCC";
            case "46003":
            case "46005":
            case "46011":
                return "CTCC";
            default:
                return "CMCC";
        }
    }

    private static String agreement(String telecom) {
        switch (telecom) {
            case "CUCC":
                return "联通统一认证服务条款";
            case "CTCC":
                return "天翼账号服务与隐私协议";
            default:
                return "中国移动认证服务条款";
        }
    }
}
