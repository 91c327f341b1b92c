package com.dh.plugin;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-feature parameters kept for later pages and tasks, and how plug-in replies name the event.
 */
public final class PluginInfo {
    /** Set when the current call named its event "methodName"; replies then use that key. */
    public static boolean useMethodName;

    private static final ConcurrentHashMap<String, JSONObject> INFO = new ConcurrentHashMap<>();

    private PluginInfo() {
    }

    public static void putInfo(String key, JSONObject info) {
        if (key != null && info != null) {
            INFO.put(key, info);
        }
    }
}
