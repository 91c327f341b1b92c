package com.dh.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text of a plug-in call: DHPluginParam.Builder().put(k, v).toString().
 */
public final class DHPluginParam {
    private final JSONObject json = new JSONObject();

    private DHPluginParam() {
    }

    public static DHPluginParam Builder() {
        return new DHPluginParam();
    }

    public DHPluginParam put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // only a null key gets here
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
