/*
 * Maps resource names to ids and to string text. Each method passes the name and context straight
 * to ResourceHelper, so results for a missing name are whatever ResourceHelper returns.
 */
package com.dh.framework.utils;

import android.content.Context;

import com.dalvadex.common.util.ResourceHelper;

/**
 * Resource lookups by name, through ResourceHelper.
 */
public final class DHResourceUtils {
    private DHResourceUtils() {
    }

    public static int getId(String name, Context context) {
        return ResourceHelper.getIdRes(name, context);
    }

    public static int getLayout(String name, Context context) {
        return ResourceHelper.getLayoutRes(name, context);
    }

    public static int getDrawable(String name, Context context) {
        return ResourceHelper.getDrawableRes(name, context);
    }

    public static String getString(String name, Context context) {
        return ResourceHelper.getString(name, context);
    }
}
