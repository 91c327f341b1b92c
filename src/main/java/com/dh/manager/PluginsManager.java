/*
 * Finds the plug-in class for a call's JSON by name, then calls it by reflection. The class is
 * loaded as a singleton through DHHookUtils, and either execExtended (with the SDK callback) or
 * exec (with the union callback) is called on it. Only in extended mode does a missing plug-in or
 * a failed call answer REQ_EXTENDED with result 1; otherwise it is just logged.
 */
package com.dh.manager;

import android.app.Activity;

import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;

import org.json.JSONObject;

/**
 * Hands a plug-in call on to the channel that its "plugin_type" names:
 * com.dh.<module>.channel.<type>.<prefix><type>, the module being the prefix's name ("DHPush2" is
 * the push module).
 */
public final class PluginsManager {
    private PluginsManager() {
    }

    public static void dispatchDetailPlugin(Activity activity, String classPrefix, String paramJson, boolean extended,
                                            IDHSDKCallback callback, IDHUnionSDKCallback unionCallback) {
        String type = "";
        // JSON that cannot be parsed, or that has no plugin_type, leaves the type empty.
        JSONObject json = DHJsonUtils.fromJson(paramJson);
        if (json != null) {
            type = json.optString("plugin_type");
        }
        // Drops a leading "DH" and a trailing "2", then lower-cases the rest: "DHPush2" becomes
        // "push".
        String module = classPrefix.replaceAll("^DH|2$", "").toLowerCase();
        // For example, prefix "DHPush2" and type "fcm" give com.dh.push.channel.fcm.DHPush2fcm.
        String className = "com.dh." + module + ".channel." + type + "." + classPrefix + type;
        // An empty type skips the lookup and takes the not-found path.
        Object plugin = type.isEmpty() ? null : DHHookUtils.getClassSingleton(className);
        if (plugin == null) {
            Log.e("no plug-in for " + className);
            // A non-extended caller receives no answer when no plug-in is found.
            if (extended && callback != null) {
                callback.onDALVADEXResult(DALVADEXConst.REQ_EXTENDED, 1, "plugin not found: " + type);
            }
            return;
        }
        // An exception thrown inside the plug-in arrives wrapped by the reflective call, so it is
        // caught and answered here as well.
        try {
            if (extended) {
                plugin.getClass().getMethod("execExtended", Activity.class, String.class, IDHSDKCallback.class)
                        .invoke(plugin, activity, paramJson, callback);
            } else {
                plugin.getClass().getMethod("exec", Activity.class, String.class, IDHUnionSDKCallback.class)
                        .invoke(plugin, activity, paramJson, unionCallback);
            }
        } catch (Exception e) {
            Log.e("plug-in call failed: " + className + " " + e);
            if (extended && callback != null) {
                callback.onDALVADEXResult(DALVADEXConst.REQ_EXTENDED, 1, "plugin call failed: " + type);
            }
        }
    }
}
