/*
 * Thin wrappers over android.util.Log. Each method without a tag uses "DHSDK", and every message
 * passes through String.valueOf, so a null message is logged as the text "null".
 */
package com.dh.logsdk.log;

/**
 * The SDK's log: every message goes to android.util.Log under the tag "DHSDK" unless a tag is given.
 */
public final class Log {
    private static final String TAG = "DHSDK";

    private Log() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    /**
     * Unlike the other levels, verbose has no overload that takes a tag.
     */
    public static void v(String msg) {
        android.util.Log.v(TAG, String.valueOf(msg));
    }
}
