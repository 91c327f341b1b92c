/*
 * Singleton facade for the game. init copies the manifest config and device facts into
 * CacheManager, runs the init observers, starts push, share and FAQ when configured with a
 * log-only callback, and lets the platform answer the game. exec routes a JSON plug-in request
 * either to a module's execExtended or to PluginsManager by class-name prefix. The FAQ and ad
 * channels are looked up by reflection on each call from cached names, so they resolve only after
 * init has filled the cache.
 */
package com.dh;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.faq.BaseFaq;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.platform.DHPlatform;
import com.dh.plugin.PluginInfo;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.DHBasePush;
import com.dh.plugin.base.share.DHBaseShare;
import com.dh.push.DHPush;
import com.dh.share.DHShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK facade the game calls: config and init, the modules (platform, push, share, customer
 * service, ads, analysis), plug-in calls and exit.
 */
public final class DALVADEXHelper {
    private static final DALVADEXHelper INSTANCE = new DALVADEXHelper();

    private final Ad ad = new Ad();
    private final Analysis analysis = new Analysis();
    /**
     * The last Activity passed to init, exit or exec; null before any of them.
     */
    private Activity activity;

    private DALVADEXHelper() {
    }

    public static DALVADEXHelper getInstance() {
        return INSTANCE;
    }

    /** A config value (manifest meta-data as text) or device value (dev_*); "" before init. */
    public static String query(String key) {
        return CacheManager.getString(key);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Loads the config, fills the cache with it and with the device values, runs the registered
     * init observers and starts each module that is present. The game gets one result under
     * REQ_INIT: the platform module's.
     */
    public void init(Activity activity, final IDHSDKCallback callback) {
        this.activity = activity;
        // getConf reads the meta-data only on its first call with a context; later inits reuse
        // what it loaded then.
        Bundle data = DHFramework.getInstance().getConf(activity).DATA;
        for (String key : data.keySet()) {
            Object value = data.get(key);
            // Null meta-data values are skipped, and the rest are stored as text, so an integer 5
            // becomes "5".
            if (value != null) {
                CacheManager.put(key, String.valueOf(value));
            }
        }
        // These keys are written after the meta-data, so they overwrite any meta-data entries of
        // the same name.
        CacheManager.put("dev_os", "android");
        CacheManager.put("dev_uuid", DHDeviceUtils.getDeviceMD5(activity));
        CacheManager.put("dev_brand", Build.BRAND);
        CacheManager.put("dev_model", Build.MODEL);
        CacheManager.put("package_name", activity.getPackageName());
        CacheManager.put("appName", String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())));
        // Observers run after the cache is filled, so they can read both config and device values.
        InitManager.init(activity);

        // Module init results only reach the log; the game's callback never sees them.
        IDHSDKCallback moduleLog = new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String result) {
                Log.d("module init: " + requestCode + "," + resultCode + "," + result);
            }
        };
        // A module starts only when its name key is present and non-empty in the meta-data.
        if (!DHTextUtils.isEmpty(data.getString("dh_pushName"))) {
            getPush().init(activity, moduleLog);
        }
        if (!DHTextUtils.isEmpty(data.getString("dh_shareName"))) {
            getShare().init(activity, moduleLog);
        }
        BaseFaq faq = getFaq();
        if (faq != null) {
            faq.init(activity, moduleLog);
        }
        // DHPlatform.init answers REQ_INIT once, whatever its channel reports.
        getPlatform().init(activity, callback);
    }

    /** Exits without asking: answers (REQ_EXIT, 0). */
    public void exit(Activity activity, IDHSDKCallback callback) {
        this.activity = activity;
        callback.onDALVADEXResult(DALVADEXConst.REQ_EXIT, 0, "exit");
    }

    /**
     * A plug-in call. {plugin_type, unionsdk_type, event_type, ...} goes to the channel
     * com.dh.<unionsdk_type>.channel.<plugin_type>.DH<Module>2<plugin_type>; {pluginType,
     * methodName, ...} goes to that module's own execExtended with methodName as its event_type.
     */
    public void exec(Activity activity, String paramJson, IDHSDKCallback callback) {
        this.activity = activity;
        JSONObject json = DHJsonUtils.fromJson(paramJson);
        // Unparsable JSON is answered at once with (REQ_EXTENDED, 1).
        if (json == null) {
            callback.onDALVADEXResult(DALVADEXConst.REQ_EXTENDED, 1, "bad params: " + paramJson);
            return;
        }
        String module = json.optString("pluginType");
        if (!DHTextUtils.isEmpty(module)) {
            // A static flag shared by all calls: true for this module form, and set false for the
            // channel form below.
            PluginInfo.useMethodName = true;
            try {
                // methodName moves into event_type and the two routing keys are dropped. For
                // example, {pluginType:"push",methodName:"bind",x:1} reaches push as x:1 and
                // event_type:"bind".
                json.put("event_type", json.optString("methodName"));
            } catch (JSONException e) {
                Log.e(e.toString());
            }
            json.remove("pluginType");
            json.remove("methodName");
            String moduleJson = json.toString();
            // Only push, platform and faq are routed here. Any other name, and faq when no FAQ
            // channel resolves, falls through to the no-module failure.
            switch (module) {
                case "push":
                    getPush().execExtended(activity, moduleJson, callback);
                    return;
                case "platform":
                    getPlatform().execExtended(activity, moduleJson, callback);
                    return;
                case "faq":
                    BaseFaq faq = getFaq();
                    if (faq != null) {
                        faq.execExtended(activity, moduleJson, callback);
                        return;
                    }
                    break;
                default:
                    break;
            }
            callback.onDALVADEXResult(DALVADEXConst.REQ_EXTENDED, 1, "no module: " + module);
            return;
        }
        PluginInfo.useMethodName = false;
        String unionType = json.optString("unionsdk_type");
        // The first letter of unionsdk_type is upper-cased, so "abc" gives "DHAbc2" and an empty
        // type gives "DH2".
        String prefix = "DH" + (unionType.isEmpty() ? "" : Character.toUpperCase(unionType.charAt(0)) + unionType.substring(1)) + "2";
        PluginsManager.dispatchDetailPlugin(activity, prefix, paramJson, true, callback, null);
    }

    public IDHPlatform getPlatform() {
        return DHPlatform.getInstance();
    }

    public DHBaseShare getShare() {
        return DHShare.getInstance();
    }

    public DHBasePush getPush() {
        return DHPush.getInstance();
    }

    /** The customer-service channel com.dh.faq.channel.<dh_faqName>.DHFaq2<name>, or null. */
    public BaseFaq getFaq() {
        // getString never returns null, so an empty name means no FAQ channel is configured.
        String name = CacheManager.getString("dh_faqName");
        // For example, the name "abc" loads com.dh.faq.channel.abc.DHFaq2abc. A missing class, or
        // a singleton that is not a BaseFaq, gives null.
        Object faq = name.isEmpty() ? null : DHHookUtils.getClassSingleton("com.dh.faq.channel." + name + ".DHFaq2" + name);
        return faq instanceof BaseFaq ? (BaseFaq) faq : null;
    }

    public Ad getAd() {
        return ad;
    }

    public Analysis getAnalysis() {
        return analysis;
    }

    /**
     * Rewarded ads through the channel the meta-data dh_adName names,
     * com.dh.ad.channel.<name>.DHAd2<name>; without one every request answers that none is ready.
     */
    public static final class Ad {
        /**
         * Resolved on every call, so the channel always follows the current dh_adName value.
         */
        private IDHAd channel() {
            String name = CacheManager.getString("dh_adName");
            Object ad = name.isEmpty() ? null : DHHookUtils.getClassSingleton("com.dh.ad.channel." + name + ".DHAd2" + name);
            return ad instanceof IDHAd ? (IDHAd) ad : null;
        }

        public void couldPlayAd(Activity activity, String placementId, int adType, IDHSDKCallback callback) {
            IDHAd ad = channel();
            if (ad == null) {
                // A missing channel is reported under the request code of the call: REQ_AD_READY
                // here, REQ_AD_PLAYED in playAd.
                callback.onDALVADEXResult(DALVADEXConst.REQ_AD_READY, 1, "no ad channel");
                return;
            }
            ad.couldPlayAd(activity, placementId, adType, callback);
        }

        public void playAd(Activity activity, String placementId, int adType, IDHSDKCallback callback) {
            IDHAd ad = channel();
            if (ad == null) {
                callback.onDALVADEXResult(DALVADEXConst.REQ_AD_PLAYED, 1, "no ad channel");
                return;
            }
            ad.playAd(activity, placementId, adType, callback);
        }
    }

    /**
     * Game events. Those with track_platform "log" go to the client event log at their log_level
     * ("e" is an error, anything else a debug entry), with the other params as data.
     */
    public static final class Analysis {
        public void trackEvent(Activity activity, String event, Map<String, Object> params) {
            // String.valueOf turns a missing track_platform into "null", so such events are
            // dropped too. params itself must not be null.
            if (!"log".equals(String.valueOf(params.get("track_platform")))) {
                Log.d("analysis event not tracked: " + event);
                return;
            }
            // A missing log entry becomes the text "null" as the log message.
            DHLogJson json = DHLogJson.Json().log(String.valueOf(params.get("log")));
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                // The three control keys stay out of the data, and every other value is stored as
                // its String form.
                if (!key.equals("track_platform") && !key.equals("log") && !key.equals("log_level")) {
                    json.data(key, String.valueOf(entry.getValue()));
                }
            }
            // The comparison uses equals on the raw object, so only the String "e" selects the
            // error path.
            if ("e".equals(params.get("log_level"))) {
                // Both branches pass the event name and the same code "401".
                DHLogger.e(event, "401", json.toJson());
            } else {
                DHLogger.d(event, "401", json.toJson());
            }
        }
    }
}
