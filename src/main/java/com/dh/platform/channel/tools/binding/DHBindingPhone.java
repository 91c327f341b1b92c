package com.dh.platform.channel.tools.binding;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import org.json.JSONObject;

/**
 * Phone and security-phone binding of the login's account, answered under REQ_BIND_PHONE.
 * Declared only: the bodies come with the binding work, and till then each step fails.
 */
public final class DHBindingPhone {
    public static final int REQ_BIND_PHONE = 127;

    private DHBindingPhone() {
    }

    public static void query(Activity activity, JSONObject params, IDHSDKCallback callback) {
        unsupported(callback);
    }

    public static void delegate(Activity activity, JSONObject params, IDHSDKCallback callback) {
        unsupported(callback);
    }

    public static void send(Activity activity, JSONObject params, IDHSDKCallback callback) {
        unsupported(callback);
    }

    public static void bind(Activity activity, JSONObject params, IDHSDKCallback callback) {
        unsupported(callback);
    }

    public static void querySafe(Activity activity, JSONObject params, IDHSDKCallback callback) {
        unsupported(callback);
    }

    public static void bindSafe(Activity activity, JSONObject params, IDHSDKCallback callback) {
        unsupported(callback);
    }

    private static void unsupported(IDHSDKCallback callback) {
        callback.onDALVADEXResult(REQ_BIND_PHONE, 1, "phone binding is not in this build");
    }
}
