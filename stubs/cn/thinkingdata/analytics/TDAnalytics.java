/*
 * Stand-in for the ThinkingData analytics service: it records what it is given (events, the
 * account, user properties) instead of sending it, and makes its distinct id at init.
 */
package cn.thinkingdata.analytics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TDAnalytics {
    private static String distinctId = "";
    private static String accountId = "";
    private static final List<String> EVENTS = new ArrayList<>();
    private static final Map<String, Object> USER = new LinkedHashMap<>();

    private TDAnalytics() {
    }

    /**
     * The real SDK configures its instance from appId and serverUrl; this stub ignores both.
     */
    public static synchronized void init(Context context, String appId, String serverUrl) {
        if (distinctId.isEmpty()) {
            distinctId = UUID.randomUUID().toString();
        }
    }

    public static synchronized String getDistinctId() {
        return distinctId;
    }

    public static synchronized void track(String eventName, JSONObject properties) {
        EVENTS.add(eventName + " " + properties);
    }

    public static synchronized void login(String account) {
        accountId = account;
    }

    public static synchronized void userSet(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            USER.put(key, properties.opt(key));
        }
    }

    public static synchronized void userSetOnce(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            USER.putIfAbsent(key, properties.opt(key));
        }
    }

    /** The events tracked so far, each as "name {properties}". */
    public static synchronized List<String> events() {
        return new ArrayList<>(EVENTS);
    }

    /**
     * This reader and userProperties() read back the stub's kept state; the real SDK has neither.
     */
    public static synchronized String account() {
        return accountId;
    }

    public static synchronized Map<String, Object> userProperties() {
        return new LinkedHashMap<>(USER);
    }
}
