package com.dh.log;

import com.dh.logsdk.log.Log;

/**
 * Client event log. An event is "NNNNNN::NAME" (the code, then the name), a type, and a JSON body;
 * each one is written to the log under the tag "DHLogger".
 */
public final class DHLogger {
    private static final String TAG = "DHLogger";

    private DHLogger() {
    }

    public static void d(String event, String type, String json) {
        Log.d(TAG, event + "|" + type + "|" + json);
    }

    public static void e(String event, String type, String json) {
        Log.e(TAG, event + "|" + type + "|" + json);
    }
}
