/* Stand-in for the Aliyun push SDK's phone-maker channel (a push service, not rebuilt): no maker's push service is on this device. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    public static boolean register(Context context, String appId, String appKey) {
        return false;
    }
}
