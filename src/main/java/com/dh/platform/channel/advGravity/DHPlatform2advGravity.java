/*
 * Connects the host SDK's pay, logout, login and role-creation events to the Gravity Engine SDK,
 * and passes attributed payments back to child advertising platforms. The single instance builds
 * three things in its constructor: a callback for host results, a dry-run callback, and
 * index-aligned arrays of plugin names and child platforms built from AdvertKit specs. init stores
 * the activity and callback, then initChildPlatformAfterShuMeng configures and starts the SDK into
 * mSDK. When the cache enables ShuMeng, it first waits for the ShuMeng check. Each event goes
 * through an AdvertKit call whose client callback uses mSDK, so initialization must have assigned
 * it first. A tracked pay is dry-run when plugins exist, so that onTrackPay can forward it to the
 * matching child platform.
 */
package com.dh.platform.channel.advGravity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.gravity.android.DryRunEventCallback;
import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.oaid.OaidHelper;

import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.common.AdvertKit;
import com.dh.platform.common.AdvertPlatform;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.utils.PlatformUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class DHPlatform2advGravity extends AdvertPlatform {
    /**
     * Log tag shared by every log line here, producing "DHUnion#gravity".
     */
    private static final String TAG = "DHUnion" + "#" + "gravity";

    /**
     * AdvertKit helper for this channel; its pay, login, register and logout calls decide whether
     * the client-side callback runs.
     */
    private static final AdvertKit ADVERT = new AdvertKit("gravity", "分");

    /**
     * Eagerly created singleton. The private constructor builds all callbacks and child platforms
     * once, at class load.
     */
    private static final DHPlatform2advGravity INSTANCE = new DHPlatform2advGravity();

    // 暂存参数
    private boolean checkShuMengTimerCalled = false;
    /**
     * Kept from init so that a later call of initChildPlatformAfterShuMeng, which takes no
     * arguments, can still reach the activity.
     */
    private Activity activity = null;
    /**
     * Receives REQ_INIT success once setupAndStart and initialize have returned without throwing.
     */
    private IDHSDKCallback initCallback = null;

    /**
     * Set only by the SDK's onSuccess callback. Together with a non-null mSDK, it makes later init
     * calls return at once.
     */
    private volatile boolean isInit;
    /**
     * Assigned only in initChildPlatformAfterShuMeng and dereferenced without checks by every
     * tracking callback.
     */
    private volatile GravityEngineSDK mSDK;

    public static DHPlatform2advGravity getInstance() {
        return INSTANCE;
    }

    /**
     * Lazily computed cache for hasPlugins(); null means the plugin array has not been scanned
     * yet.
     */
    protected volatile Boolean hasPlugins;
    /**
     * Passed to every dry run. Its onTrackPay hands the payment to a child platform, and the other
     * methods only log.
     */
    protected volatile DryRunEventCallback mDryCallback;
    /**
     * Finds the child platform at the same index as the matching plugin name, or returns null.
     * Besides an exact match, the advertiser name "tencent" matches the plugin "advGdt" and
     * "bytedance" matches "advToutiao". For example, with plugins ["advToutiao","advGdt"],
     * "tencent" fails at index 0 and matches at index 1, so mPlatforms[1] is returned.
     */
    protected IDHPlatformUnion getPlatform(String name) {
        if (name == null || mPlugins == null) {
            return null;
        }
        for (int p = 0; p < mPlugins.length; p++) {
            String plugin = mPlugins[p];
            boolean equals = false;
            // An exact name match is tested first, so a plugin literally named "tencent" is also
            // found.
            if (name.equals(plugin)) {
                equals = true;
            } else if ("tencent".equals(name)) {
                equals = "advGdt".equals(plugin);
            } else if ("bytedance".equals(name)) {
                equals = "advToutiao".equals(plugin);
            }
            if (equals) {
                return mPlatforms[p];
            }
        }
        return null;
    }
    /**
     * Plugin names from AdvertKit.getSpecs(). Entry p names the platform stored at mPlatforms[p].
     */
    final protected String[] mPlugins;
    /**
     * Child platforms created by PlatformUtils.createPlatform, one slot per plugin name. A slot
     * holds whatever that call returned.
     */
    final protected IDHPlatformUnion[] mPlatforms;
    /**
     * Returns true if any plugin name is non-null and non-empty. It scans once and stores the
     * answer in hasPlugins. For example, ["", null] gives false, while ["", "advGdt"] stops at the
     * second entry and gives true.
     */
    protected boolean hasPlugins() {
        Boolean has = hasPlugins;
        if (has == null) {
            has = false;
            for (String plugin : mPlugins) {
                if (plugin != null && plugin.length() > 0) {
                    has = true;
                    break;
                }
            }
            hasPlugins = has;
        }
        return has;
    }

    private DHPlatform2advGravity() {
        // Passes false to the AdvertPlatform constructor before the callbacks and plugin arrays
        // are set up.
        super(false);
        // Host result handler stored in the inherited mCallback field.
        mCallback = new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String result) {
                // Only successful results are handled. REQ_PAY goes through the pay report and
                // REQ_LOGOUT through the logout report, and any other code is ignored.
                if (resultCode == 0) {
                    switch (requestCode) {
                        case DALVADEXConst.REQ_PAY:
                            try {
                                // A cached value of exactly "false" turns off pay reporting. Any
                                // other value, including a missing one, lets the report go ahead.
                                String uploadPay = CacheManager.getString("dh_media_upload_pay");
                                if ("false".equals(uploadPay)) {
                                    Log.e(TAG, "Not report payment");
                                    return;
                                }

                                // The raw result string is handed to AdvertKit.pay, and the SDK is
                                // only called from onClient.
                                ADVERT.pay(result, new AdvertKit.Callback<JSONObject>() {
                                    @Override
                                    public void onServer(JSONObject json) {
                                        //  服务器端回调
                                    }

                                    @Override
                                    public void onClient(JSONObject json) {
                                        // Orders whose amount is zero, negative or missing (optInt
                                        // gives 0) are not tracked.
                                        int value = json.optInt("amount");
                                        if (value > 0) {
                                            String orderNo = json.optString("orderid");
                                            String currency = "CNY";
                                            Log.w(TAG, "trackPayEvent(" + value + ", " + currency + ", " + orderNo + ")");
                                            // The currency is fixed as "CNY" and the last two
                                            // arguments as "unknown". The returned traceId
                                            // identifies this event for the dry run below.
                                            String traceId = mSDK.trackPayEvent(
                                                    value,
                                                    currency,
                                                    orderNo,
                                                    "unknown",
                                                    "unknown"
                                            );
                                            // The dry run happens only when at least one plugin
                                            // name is present. Without it, onTrackPay never has a
                                            // platform to forward to.
                                            if (hasPlugins()) {
                                                try {
                                                    Log.w(TAG, "Dry trackPay(" + traceId + ")");
                                                    // Wraps the original host result under "data".
                                                    // onTrackPay later reads it back out of properties
                                                    // to rebuild the forwarded payload.
                                                    mSDK.dryRunEventWithCallback(
                                                            traceId,
                                                            new JSONObject().put("data", result),
                                                            mDryCallback
                                                    );
                                                } catch (Throwable t) {
                                                    t.printStackTrace();
                                                    Log.e(TAG, t.toString());
                                                }
                                            }
                                        }
                                    }
                                });
                            } catch (Throwable t) {
                                t.printStackTrace();
                                Log.e(TAG, t.toString());
                            }
                            break;
                        case DALVADEXConst.REQ_LOGOUT:
                            try {
                                // Logout needs no payload, so null is passed. The SDK logout is
                                // tracked only when AdvertKit runs the client callback.
                                ADVERT.logout(null, new AdvertKit.Callback<JSONObject>() {
                                    @Override
                                    public void onServer(JSONObject json) {
                                        //  服务器端回调
                                    }

                                    @Override
                                    public void onClient(JSONObject json) {
                                        Log.w(TAG, "trackLogoutEvent()");
                                        mSDK.trackLogoutEvent();
                                    }
                                });
                            } catch (Throwable t) {
                                t.printStackTrace();
                                Log.e(TAG, t.toString());
                            }
                            break;
                    }
                }
            }
        };
        // The SDK's answers to dry runs. Each outcome is sent to DHLogger, and only onTrackPay
        // acts on it.
        mDryCallback = new DryRunEventCallback() {
            @Override
            public void onEmpty() {
                // onEmpty and onFailed report "state" false; onFailed also puts its message into
                // the log entry.
                Log.e(TAG, "Dry onEmpty()");
                try {
                    // 日志上报
                    DHLogger.d("000000::SDK_CLIENT_GRAVITY_DRY_CALLBACK",
                            "401",
                            DHLogJson.Json()
                                    .log(new JSONObject()
                                                    .put("state", false)
                                                    .put("message", "empty")
                                                    .toString()
                                    ).toJson());
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e(TAG, t.toString());
                }
            }

            @Override
            public void onFailed(String message) {
                Log.e(TAG, "Dry onFailed(" + message + ")");
                try {
                    // 日志上报
                    DHLogger.d("000000::SDK_CLIENT_GRAVITY_DRY_CALLBACK",
                            "401",
                            DHLogJson.Json()
                                    .log(new JSONObject()
                                                    .put("state", false)
                                                    .put("message", "error: " + message)
                                                    .toString()
                                    ).toJson());
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e(TAG, t.toString());
                }
            }

            // Forwards an attributed payment to the matching child platform as a REQ_PAY
            // success, the same shape the pay branch above handles. "state" in the log is true
            // only if a platform and its callback were both found.
            @Override
            public void onTrackPay(String advertiser, int currencyAmount, String traceId, JSONObject properties) {
                Log.d(TAG, "Dry onTrackPay(" + advertiser + ", " + traceId + ", " + currencyAmount + ")");
                try {
                    boolean state = false;
                    // Advertiser names are resolved through getPlatform, including the tencent and
                    // bytedance aliases.
                    IDHPlatformUnion platform = getPlatform(advertiser);
                    if (platform != null) {
                        // This is the host result that the pay branch stored under "data".
                        String data = properties.optString("data");
                        try {
                            // Adds the attributed amount to the original payload. For example,
                            // data {"orderid":"A1"} with currencyAmount 600 becomes
                            // {"orderid":"A1","currency_amount":600}. If data is missing ("") or
                            // not JSON, parsing throws, the error is logged and the unchanged
                            // string is forwarded.
                            data = (new JSONObject(data)).put("currency_amount", currencyAmount).toString();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            Log.e(TAG, t.toString());
                        }
                        Log.w(TAG, "Dry doTrackPay(" + advertiser + ", " + currencyAmount + ", " + data + ")");
                        IDHSDKCallback callback = platform.getDALVADEXCallback();
                        if (callback != null) {
                            state = true;
                            callback.onDALVADEXResult(DALVADEXConst.REQ_PAY, 0, data);
                        }
                    }

                    // 日志上报
                    DHLogger.d("000000::SDK_CLIENT_GRAVITY_PAY_CALLBACK",
                            "401",
                            DHLogJson.Json()
                                    .log(new JSONObject()
                                                    .put("state", state)
                                                    .put("media", advertiser)
                                                    .put("price", currencyAmount)
                                                    .put("params", properties)
                                                    .toString()
                                    ).toJson());
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e(TAG, t.toString());
                }
            }

            @Override
            public void onTrackKeyActive(String advertiser, String traceId, JSONObject properties) {
                Log.d(TAG, "Dry onTrackKey(" + advertiser + ", " + traceId + ")");
                // Key-active results are only logged, always with "state" false. No child platform
                // is called.
                try {
                    // 事件上报
                    DHLogger.d("000000::SDK_CLIENT_GRAVITY_KEY_CALLBACK",
                            "401",
                            DHLogJson.Json()
                                    .log(new JSONObject()
                                                    .put("state", false)
                                                    .put("media", advertiser)
                                                    .put("trace", traceId)
                                                    .put("params", properties)
                                                    .toString()
                                    ).toJson());
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e(TAG, t.toString());
                }
            }
        };

        // Locals with the same names as the final fields are filled in first and assigned at the
        // end. A blank final field can be assigned only once.
        String[] mPlugins = AdvertKit.getSpecs();
        IDHPlatformUnion[] mPlatforms = new IDHPlatformUnion[mPlugins.length];
        // A platform is created for every spec, including empty names. This keeps indexes aligned
        // with mPlugins.
        for (int p = 0; p < mPlugins.length; p++) {
            String plugin = mPlugins[p];
            Log.e(TAG, "with " + plugin);
            mPlatforms[p] = PlatformUtils.createPlatform(plugin);
        }
        this.mPlugins = mPlugins;
        this.mPlatforms = mPlatforms;
    }

    @Override
    public String sdkVersion() {
        // 广告SDK版本号
        return "5.0.8";
    }

    /**
     * Only "LOGIN_GAME" and "CREATE_ROLE" are tracked; other types are ignored. A null type makes
     * the string switch throw, and the catch below logs it.
     */
    @Override
    public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo info) {
        Log.d(TAG, type);
        try {
            switch (type) {
                case "LOGIN_GAME":
                    ADVERT.login(null, new AdvertKit.Callback<JSONObject>() {
                        @Override
                        public void onServer(JSONObject json) {
                            //  服务器端回调
                        }

                        @Override
                        public void onClient(JSONObject json) {
                            Log.w(TAG, "trackLoginEvent()");
                            mSDK.trackLoginEvent();
                            // Logs the SDK client id after each tracked login or registration,
                            // using the activity passed to setGameUserInfo.
                            printClientId(activity);
                        }
                    });
                    break;
                case "CREATE_ROLE":
                    ADVERT.register(null, new AdvertKit.Callback<JSONObject>() {
                        @Override
                        public void onServer(JSONObject json) {
                            //  服务器端回调
                        }

                        @Override
                        public void onClient(JSONObject json) {
                            Log.w(TAG, "trackRegisterEvent()");
                            mSDK.trackRegisterEvent();
                            printClientId(activity);
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            Log.e(t.toString());
            t.printStackTrace();
        }
    }

    /**
     * Reads "clientId" from the "com.gravityengine.analyse" preferences and logs it only when
     * non-empty. Any failure is logged and swallowed.
     */
    private void printClientId(Activity activity) {
        try {
            SharedPreferences preferences = DHSPUtils.getInstance(activity).getSharedPreferences("com.gravityengine.analyse");
            if (preferences != null) {
                String cid = preferences.getString("clientId", "");
                if (!TextUtils.isEmpty(cid)) {
                    Log.e("printDeviceId gravity clientId:" + cid);
                }
            }
        } catch (Throwable t) {
            Log.e("printClientId exception:" + t.toString());
        }
    }


    /**
     * Stores the activity and callback first, because setup may be deferred until the ShuMeng
     * check finishes.
     */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        Log.d(TAG, "start init");
        // Repeated init calls are skipped only after onSuccess has set isInit. Until then, each
        // call runs the setup again.
        if (isInit && mSDK != null) {
            return;
        }
        // 暂存参数
        this.activity = activity;
        this.initCallback = callback;
        initChildPlatformAfterShuMeng();
    }

    @Override
    protected void initChildPlatformAfterShuMeng() {
        // Only the exact cached value "true" enables the ShuMeng path. Anything else goes straight
        // to SDK setup.
        String dh_use_shumeng = CacheManager.getString("dh_use_shumeng");
        if ("true".equals(dh_use_shumeng)) {
            Log.d(TAG, "引力包启用数盟");
            // The first call only schedules the check every 1000 ms with no delay and returns.
            // Setup below runs on a later call, after checkShuMengFinish becomes true.
            if (!checkShuMengTimerCalled) {
                checkShuMengTimerCalled = true;
                checkShuMengTimer.schedule(checkShuMengTask, 0, 1000); //定时校验数盟
                return;
            }
            // Calls made before the check finishes, or before init has stored an activity, return
            // without starting the SDK.
            if (!checkShuMengFinish) {
                return;
            }
            if (activity == null) {
                return;
            }
            // The OAID cached under "dev_oaid" is given to the SDK's OaidHelper before
            // setupAndStart.
            String oaid = CacheManager.getString("dev_oaid");
            OaidHelper.setOaid(activity, oaid);
            Log.d(TAG, "引力设置数盟oaid完成" + oaid);
        } else {
            Log.d(TAG, "引力包未启用数盟");
        }

        // Token and channel are read through DHMetaDataUtils from the stored activity. The token
        // is used for both GEConfig and initialize.
        String token = DHMetaDataUtils.getString(activity, "gravity_engine_token");
        String channel = DHMetaDataUtils.getString(activity, "gravity_engine_channel");
        GEConfig config = GEConfig.getInstance(activity, token);
        // The "dh_eng" flag switches the config to DEBUG mode; "dh_log" separately turns on SDK
        // track logging.
        if (DHMetaDataUtils.getBoolean(activity, "dh_eng")) {
            config.setMode(GEConfig.ModeEnum.DEBUG);
        }
        if (DHMetaDataUtils.getBoolean(activity, "dh_log")) {
            GravityEngineSDK.enableTrackLog(true);
        }
        // The value cached under "dev_uuid" is used for both the cid and aid arguments of
        // initialize.
        String cid = CacheManager.getString("dev_uuid");
        String aid = CacheManager.getString("dev_uuid");
        try {
            // The SDK starts here. If setupAndStart throws, the outer catch logs it, mSDK keeps
            // its old value and initCallback is not notified.
            mSDK = GravityEngineSDK.setupAndStart(config);
            try {
                // Auto-tracking is enabled for every AutoTrackEventType. A failure here is caught
                // on its own, so initialize still runs.
                mSDK.enableAutoTrack(Arrays.asList(GravityEngineSDK.AutoTrackEventType.values()));
            } catch (Throwable t) {
                Log.e(t.toString());
            }
            // The final argument comes from the "gravity_engine_instant" flag. The outcome arrives
            // through InitializeCallback.
            mSDK.initialize(
                    token,
                    cid,
                    aid,
                    channel,
                    new InitializeCallback() {
                        @Override
                        public void onSuccess(JSONObject responseJson, JSONObject initializeBody) {
                            // ---- 初始成功回调 ----
                            Log.d(TAG, "finish init");
                            // Only this path sets isInit. onFailed just logs, so a later init call
                            // will try setup again.
                            isInit = true;
                        }

                        @Override
                        public void onFailed(String errorMessage, JSONObject initializeBody) {
                            // ---- 初始失败回调 ----
                            Log.e(TAG, "failed init: " + errorMessage);
                        }
                    },
                    DHMetaDataUtils.getBoolean(activity, "gravity_engine_instant")
            );
            // REQ_INIT success is reported as soon as initialize returns, not from onSuccess. The
            // caller therefore hears success even if onFailed fires afterwards.
            if (initCallback != null) {
                initCallback.onDALVADEXResult(DALVADEXConst.REQ_INIT, 0, "success");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, t.toString());
        }

    }
}
