/*
 * callFunc records a stack frame and the text of its extra arguments at the moment it is called.
 * It returns a wrapper that logs each result with that frame and text, then forwards the result to
 * the wrapped callback if there is one.
 */
package com.dh.plugin;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

import java.util.Arrays;

/**
 * Wraps a callback so that each result is logged with the call that produced it.
 */
public final class StackPrintUtils {
    private StackPrintUtils() {
    }

    public static IDHSDKCallback callFunc(final IDHSDKCallback callback, Object... args) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Uses index 3 of the current thread's trace; a trace of three frames or fewer logs "?".
        final String caller = stack.length > 3 ? stack[3].toString() : "?";
        final String argText = Arrays.toString(args);
        return new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                Log.d("result of " + caller + argText + ": " + requestCode + "," + resultCode + "," + data);
                if (callback != null) {
                    callback.onDALVADEXResult(requestCode, resultCode, data);
                }
            }
        };
    }
}
