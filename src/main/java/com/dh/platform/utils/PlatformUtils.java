/*
 * Static helpers around the selected channel. They find a channel plug-in by name through
 * DHHookUtils.getClassSingleton, fix a page URL's query separator, and persist the channel id and
 * the last login JSON in DHSPUtils under two fixed keys. createPlatform, getPlatformByChannel and
 * getLoginResult simply delegate to getPlatform and getLoginInfo. toLoginReturn converts a native
 * login answer into a LoginReturn and parses its login type.
 */
package com.dh.platform.utils;

import android.content.Context;

import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.entities.NativeLoginReturn;

public final class PlatformUtils {
    private static final String KEY_CHANNEL_ID = "dh_platform_channel_id";
    private static final String KEY_LOGIN_INFO = "dh_platform_login_info";

    private PlatformUtils() {
    }

    /** The channel plug-in com.dh.platform.channel.<name>.DHPlatform2<name>, or null. */
    public static IDHPlatformUnion getPlatform(String name) {
        // A null or empty name returns here, before a class name with nothing between its dots
        // could be looked up.
        if (DHTextUtils.isEmpty(name)) {
            return null;
        }
        Object plugin = DHHookUtils.getClassSingleton("com.dh.platform.channel." + name + ".DHPlatform2" + name);
        // A found object that does not implement IDHPlatformUnion yields null, as does a null
        // lookup result.
        return plugin instanceof IDHPlatformUnion ? (IDHPlatformUnion) plugin : null;
    }

    /**
     * The URL a page is opened at: parameters appended with "&" to an address that has no query
     * yet start its query with "?".
     */
    public static String buildDestUrl(String url) {
        // Example: "a.com/p&x=1" has no '?' but has '&', so it becomes "a.com/p?x=1".
        // "a.com/p?a=1&b=2" and a URL without '&' come back unchanged.
        if (url == null || url.contains("?") || !url.contains("&")) {
            return url;
        }
        // Only the first '&' is replaced; any later ones stay as parameter separators.
        return url.replaceFirst("&", "?");
    }

    public static IDHPlatformUnion createPlatform(String plugin) {
        return getPlatform(plugin);
    }

    public static IDHPlatformUnion getPlatformByChannel(String channel) {
        return getPlatform(channel);
    }

    public static void saveChannelId(Context context, int channelId) {
        // Stored as a string, so getChannelId has to parse it back.
        DHSPUtils.getInstance(context).setString(KEY_CHANNEL_ID, String.valueOf(channelId));
    }

    public static int getChannelId(Context context) {
        try {
            // The default "-1" makes an unsaved id read as -1; a stored non-number, such as "abc",
            // also ends at -1 through the catch.
            return Integer.parseInt(DHSPUtils.getInstance(context).getString(KEY_CHANNEL_ID, "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void saveLoginInfo(Context context, String json) {
        DHSPUtils.getInstance(context).setString(KEY_LOGIN_INFO, json);
    }

    /** The login saved by saveLoginInfo, or "" when none. */
    public static String getLoginInfo(Context context) {
        return DHSPUtils.getInstance(context).getString(KEY_LOGIN_INFO, "");
    }

    public static String getLoginResult(Context context) {
        return getLoginInfo(context);
    }

    public static LoginReturn toLoginReturn(NativeLoginReturn value) {
        int loginType;
        try {
            // A null or non-numeric logintype, such as "", throws NumberFormatException and falls
            // back to type 0.
            loginType = Integer.parseInt(value.logintype);
        } catch (NumberFormatException e) {
            loginType = 0;
        }
        // Every field other than logintype passes through unconverted.
        return LoginReturn.of(value.uid, value.uname, value.token, value.timestamp, value.userinfo, loginType);
    }
}
