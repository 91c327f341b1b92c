package com.dh.platform.region;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.utils.PlatformUtils;

import org.json.JSONObject;

public final class RegionUtils {
    private RegionUtils() {
    }

    /** The region of the saved login, else the config's dh_mode (default 1). */
    public static int getRegion(Context context) {
        JSONObject login = DHJsonUtils.fromJson(PlatformUtils.getLoginInfo(context));
        if (login != null) {
            try {
                return Integer.parseInt(login.optString("region"));
            } catch (NumberFormatException ignored) {
                // no region in the saved login
            }
        }
        return DHFramework.getInstance().getConf(context).DATA.getInt("dh_mode", 1);
    }
}
