/*
 * Serves as the base fragment for the VIP pages, holding a JSON config that subclasses read
 * through mConfig or getConf. The config comes either from setParent, before the fragment is
 * created, or from the "$data" argument string, which onCreate parses only when none was set. From
 * it, getUser caches the "user" object and getText looks up a text by textId. getLink builds page
 * URLs from "jumpUrl" or "serviceUrl", and isNormalFaq reads the "exclusive" flag.
 */
package com.dalvadex.widget.vip;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VipDataFragment extends Fragment {

    protected volatile JSONObject mConfig;
    private volatile JSONObject mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A config given through setParent takes priority, and the argument string is then never
        // parsed. With neither a config nor arguments, mConfig stays null.
        if (mConfig == null) {
            Bundle b = getArguments();
            if (b != null) {
                try {
                    // Any Throwable from parsing falls back to an empty object, so later opt*
                    // reads return their defaults.
                    mConfig = new JSONObject(b.getString("$data"));
                } catch (Throwable e) {
                    e.printStackTrace();
                    mConfig = new JSONObject();
                }
            }
        }
    }

    /**
     * Takes the config and the parent's arguments as given. It returns this so it can be chained
     * into a fragment transaction.
     */
    public Fragment setParent(Fragment parent, JSONObject config) {
        mConfig = config;
        setArguments(parent.getArguments());
        return this;
    }

    public JSONObject getUser() {
        // Cached on first use, so a config swapped in later through setParent does not change the
        // user object already returned.
        if (mUser == null) {
            mUser = getConf().optJSONObject("user");
            if (mUser == null) {
                mUser = new JSONObject();
            }
        }
        return mUser;
    }

    public JSONObject getConf() {
        return mConfig;
    }


    //获取文案
    public String getText(String id) {
        // Scans normalText in order and returns the first entry whose textId equals id. A missing
        // array or no match gives "".
        JSONArray ja = getConf().optJSONArray("normalText");
        if (ja != null) {
            for (int i = 0, len = ja.length(); i < len; i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null && obj.optString("textId").equals(id)) {
                    return obj.optString("content");
                }
            }
        }
        return "";
    }

    public String getLink(String dst) {
        // "my" and "points" are appended to jumpUrl, so a jumpUrl of "X/" gives "X/points". "faq"
        // returns serviceUrl alone, and any other dst gives "".
        switch (dst) {
            case "my":
            case "points":
                return getConf().optString("jumpUrl") + dst;
            case "faq":
                return getConf().optString("serviceUrl");
        }
        return "";
    }

    /**
     * Builds a query from params, appending keys and values as given, in HashMap iteration order.
     * Example: dst "points" with {type=1} gives jumpUrl + "points?type=1". A null or empty map
     * adds nothing.
     */
    public String getLink(String dst, HashMap<String, String> params) {
        StringBuilder str = new StringBuilder();
        str.append("?");
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> m : set) {
                String value= m.getValue();
                String key = m.getKey();
                str.append(key).append("=").append(value).append("&");
            }
        }
        String param = str.toString();
        // The lone "?" is cleared first, then the trailing "&" left by the loop is trimmed.
        if(param.equals("?")){
            param = "";
        }
        if(param.endsWith("&")){
           param = param.substring(0,param.length()-1);
        }


        switch (dst) {
            case "my":
            case "points":
                return getConf().optString("jumpUrl") + dst+ param;
            case "faq":
                return getConf().optString("serviceUrl") + param;
        }
        return "";
    }

    public boolean isNormalFaq() {
        // A missing "exclusive" key reads as 0, so this returns true.
        return getConf().optInt("exclusive", 0) == 0;
    }

}
