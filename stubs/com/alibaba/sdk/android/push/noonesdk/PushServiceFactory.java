/* Stand-in for the Aliyun push SDK (a push service, not rebuilt): keeps the config it is started with and one push service. */
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();
    private static PushInitConfig config;

    public static void init(PushInitConfig initConfig) {
        config = initConfig;
    }

    /** The app key of the last init, or null before any. */
    public static String appKey() {
        return config == null ? null : config.appKey;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
