package com.dh.framework.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public final class DHJsonUtils {
    private static final Gson GSON = new Gson();

    private DHJsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /** The JSON object in the text, or null when the text is not one. */
    public static JSONObject fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
