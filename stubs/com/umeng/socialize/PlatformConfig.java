/* Stand-in for the Umeng share SDK's platform keys (a share service, not rebuilt): keeps them in memory. */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    /** Each platform's keys by name ("wechat", "qq", "sina"), and each file provider by platform. */
    public static final Map<String, String[]> KEYS = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        KEYS.put("wechat", new String[]{appId, appSecret});
    }

    public static void setWXFileProvider(String authority) {
        KEYS.put("wechat_provider", new String[]{authority});
    }

    public static void setQQZone(String appId, String appSecret) {
        KEYS.put("qq", new String[]{appId, appSecret});
    }

    public static void setQQFileProvider(String authority) {
        KEYS.put("qq_provider", new String[]{authority});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        KEYS.put("sina", new String[]{appKey, appSecret, redirectUrl});
    }

    public static void setSinaFileProvider(String authority) {
        KEYS.put("sina_provider", new String[]{authority});
    }
}
