package com.dh.framework.manager;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide string cache: manifest config, device values, server config and the login session.
 */
public final class CacheManager {
    private static final ConcurrentHashMap<String, String> CACHE = new ConcurrentHashMap<>();

    private CacheManager() {
    }

    /** The value, or "" when the key is missing; never null. */
    public static String getString(String key) {
        if (key == null) {
            return "";
        }
        String value = CACHE.get(key);
        return value == null ? "" : value;
    }

    /** A null value removes the key. */
    public static void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }

    /** A part that runs when the framework initialises. */
    public interface Observer {
        void init(Context context);

        int initType();
    }
}
