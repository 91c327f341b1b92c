package com.dh.framework.utils;

import android.content.Context;

import com.dh.platform.region.RegionUtils;

/** Facts about the app's market. */
public final class DHAPPUtils {
    private DHAPPUtils() {
    }

    /** Whether the app serves mainland China: the region the SDK keeps (the login's, else dh_mode) is 1. */
    public static boolean isChina(Context context) {
        return RegionUtils.getRegion(context) == 1;
    }
}
