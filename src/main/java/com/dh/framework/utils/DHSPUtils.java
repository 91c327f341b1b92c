/*
 * Reads and writes SharedPreferences through the application context. getInstance builds a new
 * wrapper on each call, and the string getter and setter use the default file.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences: its default file "dh_sdk_sp", or any named file.
 */
public final class DHSPUtils {
    private static final String DEFAULT_FILE = "dh_sdk_sp";
    private final Context context;

    private DHSPUtils(Context context) {
        // The application context is kept so that a wrapper built from an Activity does not hold
        // that Activity; the given context is used when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DHSPUtils getInstance(Context context) {
        return new DHSPUtils(context);
    }

    public SharedPreferences getSharedPreferences(String fileName) {
        // Any file name opens its own private preferences file, separate from the default one.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return getSharedPreferences(DEFAULT_FILE).getString(key, defValue);
    }

    public boolean setString(String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, so the calling
        // thread waits for storage.
        return getSharedPreferences(DEFAULT_FILE).edit().putString(key, value).commit();
    }
}
