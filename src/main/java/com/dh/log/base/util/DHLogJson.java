package com.dh.log.base.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the body of a client log event: {"log": text, "base": {...}, "data": {...}}.
 */
public class DHLogJson {
    private final JSONObject json = new JSONObject();
    private final JSONObject base = new JSONObject();
    private final JSONObject data = new JSONObject();

    public static DHLogJson Json() {
        return new DHLogJson();
    }

    public DHLogJson log(String log) {
        return put(json, "log", log);
    }

    public DHLogJson base(String key, String value) {
        return put(base, key, value);
    }

    public DHLogJson data(String key, String value) {
        return put(data, key, value);
    }

    private DHLogJson put(JSONObject target, String key, String value) {
        try {
            target.put(key, value == null ? "" : value);
        } catch (JSONException ignored) {
            // a null key is the only way to get here; the entry is dropped
        }
        return this;
    }

    public String toJson() {
        try {
            if (base.length() > 0) {
                json.put("base", base);
            }
            if (data.length() > 0) {
                json.put("data", data);
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
