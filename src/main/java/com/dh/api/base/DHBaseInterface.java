package com.dh.api.base;

import android.content.Context;

import com.dh.callback.IDHSDKCallback;

/**
 * Sees an SDK result before the caller's callback does, and hands it on to that callback (or not).
 */
public interface DHBaseInterface {
    void intercept(Context context, Object plugin, String apiType, IDHSDKCallback callback, int requestCode, int resultCode, String result);
}
