package com.dh.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dh.logsdk.log.Log;

/**
 * The SDK's process-wide framework: the application context and its config, the manifest
 * meta-data of the application.
 */
public final class DHFramework {
    public static final Handler MAINLOOP_HANDLER = new Handler(Looper.getMainLooper());

    private static final DHFramework INSTANCE = new DHFramework();

    private final DHConfig config = new DHConfig();
    private Context context;

    private DHFramework() {
    }

    public static DHFramework getInstance() {
        return INSTANCE;
    }

    /**
     * The config, loaded from the application's meta-data the first time a context is given. Once
     * loaded it is returned for any argument, null included.
     */
    public synchronized DHConfig getConf(Context ctx) {
        if (!config.isInit() && ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    config.DATA = info.metaData;
                }
                config.init = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("meta-data not readable: " + e);
            }
        }
        return config;
    }

    public Context getContext() {
        return context;
    }

    public static class DHConfig {
        public Bundle DATA = new Bundle();
        private boolean init;

        public boolean isInit() {
            return init;
        }
    }
}
