/*
 * Stand-in for the Bugly crash-reporting service: nothing is reported; init is only logged.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d("CrashReport", "crash reporting not connected (" + appId + ")");
    }
}
