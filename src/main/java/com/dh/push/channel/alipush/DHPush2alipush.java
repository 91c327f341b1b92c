/*
 * Push channel backed by the Alibaba Cloud push SDK, set up in two stages. The static
 * init(Application) reads the app key and secret from manifest metadata, configures the SDK,
 * optionally enables debug logging and registers vendor channels, once per process. init(Activity,
 * callback) then registers the device, caches the device id under "aliyunPushDeviceId" and reports
 * REQ_INIT. Aliases and tags both go through bindTag/unbindTag with target 1, and accounts through
 * bindAccount/unbindAccount. Only the init methods report to a caller's callback. The other
 * operations only log their outcome.
 */
package com.dh.push.channel.alipush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.logger.LogLevel;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.HonorRegister;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.logsdk.log.Log;
import com.dh.push.DHPush2Base;
import com.taobao.accs.utl.AccsLogger;

import java.util.ArrayList;

/**
 * 阿里云推送
 */
public class DHPush2alipush extends DHPush2Base {

    private static final String TAG = "DHUnion#alipush";
    /**
     * Singleton, reached through getInstance.
     */
    private static final DHPush2alipush INSTANCE = new DHPush2alipush();

    /**
     * Set only when registration succeeds. A failed registration leaves it false, so the next init
     * registers again.
     */
    private volatile boolean opened;
    /**
     * Guards the application-level SDK setup so that repeated init(Application, ...) calls skip
     * it.
     */
    private volatile boolean initialized;

    private Activity activity;
    /**
     * Overwritten by each init(Activity, ...) call. The registration listeners read it when they
     * complete, so the latest caller's callback receives the result. getDALVADEXCallback also
     * returns it.
     */
    private IDHSDKCallback callback;

    private DHPush2alipush() {
    }

    public static DHPush2alipush getInstance() {
        return INSTANCE;
    }


    @Override
    public String sdkVersion() {
        return "3.9.5";
    }

    @Override
    public IDHSDKCallback getDALVADEXCallback() {
        return callback;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
        Log.d(TAG, "start open");

        if (opened) {
            Log.w(TAG, "already open");
            this.callback.onDALVADEXResult(DALVADEXConst.REQ_INIT, 0, "success");
            return;
        }

        // Registration completes asynchronously through the listener. The badge reset below runs
        // right away, without waiting for the result, and is skipped on the already-open path.
        PushServiceFactory.getCloudPushService().register(activity, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
                Log.d(TAG, "finish open: " + response + ", " + deviceId);
                CacheManager.put("aliyunPushDeviceId", deviceId);
                opened = true;
                DHPush2alipush.this.callback.onDALVADEXResult(DALVADEXConst.REQ_INIT, 0, "success");
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                Log.e(TAG, "failed open: " + code + ", " + errorMessage);
                // String.valueOf turns a null error message into the text "null".
                DHPush2alipush.this.callback.onDALVADEXResult(DALVADEXConst.REQ_INIT, 1, String.valueOf(errorMessage));
            }
        });

        //角标清除
        PushServiceFactory.getCloudPushService().setBadgeNum(activity, 0);
    }

    /**
     * 初始化云推送 sdk。
     *
     * @param application 应用上下文
     */
    public static void init(Application application) {
        // A null application is ignored. The null callback means this path never reports REQ_INIT.
        if (application == null) return;
        DHPush2alipush.getInstance().init(application, null);
    }

    public void init(Application application, IDHSDKCallback callback) {
        Log.d(TAG, "start init");

        // Repeat calls skip setup but still reach the success report at the end, when a callback
        // is given.
        if (initialized) {
            Log.w(TAG, "already init");
        } else {
            String appKey = DHMetaDataUtils.getString(application, "com.alibaba.app.appkey");
            String appSecret = DHMetaDataUtils.getString(application, "com.alibaba.app.appsecret");
            // The "dh_log" metadata flag switches ACCS logging on at DEBUG level.
            if (DHMetaDataUtils.getBoolean(application, "dh_log")) {
                AccsLogger.enable(true);
                AccsLogger.setLevel(LogLevel.DEBUG);
            }
            PushInitConfig config = new PushInitConfig.Builder().application(application).appKey(appKey).appSecret(appSecret).build();
            PushServiceFactory.init(config);

            // Collects which vendor channels registered, for example "complete, huawei registered,
            // vivo registered", and logs it once at the end.
            StringBuilder complete = new StringBuilder("complete");
            String xiaomiAppId = DHMetaDataUtils.getString(application, "com.mi.push.app_id");
            String xiaomiAppKey = DHMetaDataUtils.getString(application, "com.mi.push.app_key");
            // Xiaomi, OPPO and Meizu register only when both of their metadata values are
            // non-empty. Huawei, Honor and Vivo are called with the application alone.
            if (!TextUtils.isEmpty(xiaomiAppId) && !TextUtils.isEmpty(xiaomiAppKey) && MiPushRegister.register(application, xiaomiAppId, xiaomiAppKey)) {
                complete.append(", xiaomi registered");
            }
            if (HuaWeiRegister.register(application)) {
                complete.append(", huawei registered");
            }
            if (HonorRegister.register(application)) {
                complete.append(", honor registered");
            }
            if (VivoRegister.register(application)) {
                complete.append(", vivo registered");
            }
            String oppoAppKey = DHMetaDataUtils.getString(application, "com.oppo.push.app_key");
            String oppoAppSecret = DHMetaDataUtils.getString(application, "com.oppo.push.app_secret");
            if (!TextUtils.isEmpty(oppoAppKey) && !TextUtils.isEmpty(oppoAppSecret) && OppoRegister.register(application, oppoAppKey, oppoAppSecret)) {
                complete.append(", oppo registered");
            }
            String meizuAppId = DHMetaDataUtils.getString(application, "com.meizu.push.app_id");
            String meizuAppKey = DHMetaDataUtils.getString(application, "com.meizu.push.app_key");
            if (!TextUtils.isEmpty(meizuAppId) && !TextUtils.isEmpty(meizuAppKey) && MeizuRegister.register(application, meizuAppId, meizuAppKey)) {
                complete.append(", meizu registered");
            }

            // Set even if no vendor channel registered, so setup is never retried in this process.
            initialized = true;
            Log.w(TAG, complete.toString());
        }
        if (callback != null) {
            callback.onDALVADEXResult(DALVADEXConst.REQ_INIT, 0, "success");
        }
    }



    @Override
    public void delAlias(Context context, String alias) {
        Log.d(TAG, "start delAlias: " + alias);
        // The alias is removed as a one-element tag list with target 1.
        PushServiceFactory.getCloudPushService().unbindTag(1, new String[] { alias }, null, new CommonCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "finish delAlias: " + data);
            }

            @Override
            public void onFailed(String code, String data) {
                Log.e(TAG, "failed delAlias: " + code + ", " + data);
            }
        });
    }

    @Override
    public void setAlias(Context context, String alias, IDHSDKCallback callback) {
        Log.d(TAG, "start setAlias: " + alias);
        // The callback parameter is not used. Success and failure are only logged.
        PushServiceFactory.getCloudPushService().bindTag(1, new String[] { alias }, null, new CommonCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "finish setAlias, " + data);
            }

            @Override
            public void onFailed(String code, String data) {
                Log.e(TAG, "failed setAlias, " + code + ", " + data);
            }
        });
    }

    @Override
    public void delTags(Context context, ArrayList<String> tags) {
        Log.d(TAG, "start delTags: " + tags);
        // A null list returns without any SDK call. An empty list still sends an empty array.
        if (tags == null) {
            return;
        }
        // Copies the list into the array form that bindTag and unbindTag take.
        String[] array = new String[tags.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = tags.get(i);
        }
        PushServiceFactory.getCloudPushService().unbindTag(1, array, null, new CommonCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "finish delTags, " + data);
            }

            @Override
            public void onFailed(String code, String data) {
                Log.e(TAG, "failed delTags, " + code + ", " + data);
            }
        });
    }

    @Override
    public void setTags(Context context, ArrayList<String> tags, IDHSDKCallback dalvadexCallback) {
        Log.d(TAG, "start setTags: " + tags);
        if (tags == null) {
            return;
        }
        String[] array = new String[tags.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = tags.get(i);
        }
        // As with setAlias, dalvadexCallback is never invoked.
        PushServiceFactory.getCloudPushService().bindTag(1, array, null, new CommonCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "finish setTags, " + data);
            }

            @Override
            public void onFailed(String code, String data) {
                Log.e(TAG, "failed setTags, " + code + ", " + data);
            }
        });
    }

    @Override
    public void delAccount(Context context, String account) {
        Log.d(TAG, "start delAccount: " + account);
        // The account argument is only logged. unbindAccount takes no account.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "finish delAccount, " + data);
            }

            @Override
            public void onFailed(String code, String data) {
                Log.e(TAG, "failed delAccount, " + code + ", " + data);
            }
        });
    }

    @Override
    public void setAccount(Context context, String account, IDHSDKCallback callback) {
        Log.d(TAG, "start setAccount: " + account);
        // The callback parameter is not used. The outcome is only logged.
        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "finish setAccount, " + data);
            }

            @Override
            public void onFailed(String code, String data) {
                Log.e(TAG, "failed setAccount, " + code + ", " + data);
            }
        });
    }


}
