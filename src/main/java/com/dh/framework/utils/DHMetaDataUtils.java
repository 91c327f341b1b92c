package com.dh.framework.utils;

import android.content.Context;
import android.os.Bundle;

import com.dh.framework.DHFramework;

/**
 * Reads the application's manifest meta-data (the same Bundle as DHFramework's config DATA).
 */
public final class DHMetaDataUtils {
    private DHMetaDataUtils() {
    }

    public static Bundle getMetaData(Context context) {
        return DHFramework.getInstance().getConf(context).DATA;
    }

    /** The value as text, whatever type aapt stored it as; null when absent. */
    public static String getString(Context context, String key) {
        Object value = getMetaData(context).get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getMetaData(context).getBoolean(key);
    }

    public static int getInt(Context context, String key) {
        return getMetaData(context).getInt(key);
    }
}
