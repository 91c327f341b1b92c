/*
 * Translates between numeric plugin ids and plugin names for login and payment, using JSON arrays
 * read from CacheManager under loginPlugins and payPlugins, whose entries carry an id and an
 * implyName. LoginType and PayType offer the same conversions over their own key, and
 * getLoginPlatform and getPayPlatform turn a type string into a name before passing it to
 * PlatformUtils.getPlatform. The cached array is parsed afresh on every lookup, so it must be
 * stored before any call; without it ids come back as NULL (-2) and names as an empty string.
 */
package com.dh.platform.login;

import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.utils.PlatformUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformPlugins {

    /**
     * Sentinel for an id that was not found; LoginType.NULL and PayType.NULL repeat -2, so
     * findPluginId and the nested classes report failure with one number only while all three stay
     * equal.
     */
    public static final int NULL = -2;

    public final static String ALL_PLATFORMS = "all";
    public final static String FACEBOOK = "facebook";
    public final static String GOOGLE = "google";
    public final static String GUEST = "guest";
    public static final String TWITTER = "twitter";
    public final static String APPLE = "apple";
    public final static String AMAZON = "amazon";
    public final static String BLUEPAY = "bluepay";
    public final static String HUAWEI_OVERSEA = "huaweioversea";
    public final static String BLUESTACKS = "bluestacks";
    public final static String TAPPAY = "tappay";
    public final static String ESOUL = "esoul";
    public final static String KICK9 = "kick9";
    public final static String HUAWEI = "huawei";
    public final static String NAVER = "naver";
    public final static String ONESTORE = "onestore";
    public final static String EPAY = "epay";
    public final static String MYCARD = "mycard";
    public final static String UCOC = "ucoc";
    public final static String SAMSUNG_OC = "samsungoc";
    public final static String MIOC = "mioc";
    public final static String PLATFORM_TYPE_KEY = "platform_type";
    public final static String PLATFORM_NAME_KEY = "platform_name";
    public static final String MOL = "mol";
    public static final String JCODE = "jcode";

    @LoginTypeDef
    public static class LoginType {
        /**
         * Shadows the outer NULL inside this class, so toLoginTypeId's final return uses this
         * field.
         */
        public static final int NULL = -2;
        public static final int LOGIN_TYPE_NONE = -1; // 无效登录方式

        public static final int ALL = 0;            // 使用所有开放平台
        public static final int GOOGLE = 1;         // google登录方式
        public static final int LOGIN_TYPE_2 = 2;
        public static final int LOGIN_TYPE_4 = 4;
        public static final int LOGIN_TYPE_5 = 5;
        public static final int LOGIN_TYPE_6 = 6;
        public static final int LOGIN_TYPE_7 = 7;
        public static final int LOGIN_TYPE_8 = 8;
        public static final int LOGIN_TYPE_9 = 9;
        public static final int LOGIN_TYPE_10= 10;

        /**
         * With the default -1, getChannel looks up id -1 and returns an empty string unless the
         * cached array has an entry with that id.
         */
        private int loginType = LOGIN_TYPE_NONE;

        public LoginType() {
        }

        public LoginType(@LoginTypeDef int loginType) {
            this.loginType = loginType;
        }

        /**
         * Digit-only input is parsed directly and never checked against the cache, so "7" gives 7
         * even if no plugin has that id; other input is looked up by implyName. Android's
         * isDigitsOnly is true for "", so "" reaches parseInt, which throws, and NULL is returned;
         * "99999999999" overflows int and ends the same way. A minus sign makes "-1" non-digit, so
         * it is looked up as a name.
         */
        public static int toLoginTypeId(String loginType) {
            try {
                int id;
                if (TextUtils.isDigitsOnly(loginType)) {
                    id = Integer.parseInt(loginType);
                } else {
                    id = findPluginId("loginPlugins", loginType);
                }
                return id;
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return NULL;
        }

        /**
         * Digit-only input becomes its implyName, or "" when no entry has that id. Any other
         * input, and input whose parse throws such as "" or an over-long number, comes back
         * unchanged, so callers get a name, "" or their own string.
         */
        public static String toLoginTypeName(String loginType) {
            try {
                if (TextUtils.isDigitsOnly(loginType)) {
                    int id = Integer.parseInt(loginType);
                    return findPluginName("loginPlugins", id);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return loginType;
        }

        public String getChannel() {
            return findPluginName("loginPlugins", loginType);
        }

        /**
         * Uses no instance state; it is the name lookup toLoginTypeId makes, without the digit
         * shortcut.
         */
        public int findIdByName(String name) {
            return findPluginId("loginPlugins", name);
        }
    }

    @PayTypeDef
    public static class PayType {
        public static final int NULL = -2;

        public static final int ALL = 0;            // 使用全部支付方式
        public static final int GOOGLE = 1;   // google支付方式
        public static final int PAY_TYPE_2 = 2;
        public static final int PAY_TYPE_3 = 3;
        public static final int PAY_TYPE_4 = 4;
        public static final int PAY_TYPE_5 = 5;
        public static final int PAY_TYPE_6 = 6;
        public static final int PAY_TYPE_7 = 7;
        public static final int PAY_TYPE_8 = 8;
        public static final int PAY_TYPE_9 = 9;
        public static final int PAY_TYPE_10 = 10;
        public static final int PAY_TYPE_11 = 11;
        public static final int PAY_TYPE_12 = 12;
        public static final int PAY_TYPE_13 = 13;
        public static final int PAY_TYPE_14 = 14;
        public static final int PAY_TYPE_15 = 15;

        /**
         * Unlike LoginType, the default is GOOGLE (1), so a PayType built with the no-argument
         * constructor looks up id 1 in payPlugins.
         */
        private int payType = GOOGLE;

        public PayType() {
        }

        public PayType(@PayTypeDef int payType) {
            this.payType = payType;
        }

        /**
         * Same rules as toLoginTypeId over payPlugins: digits are parsed without a cache check,
         * names are looked up, and a failed parse returns NULL.
         */
        public static int toPayTypeId(String payType) {
            try {
                int id;
                if (TextUtils.isDigitsOnly(payType)) {
                    id = Integer.parseInt(payType);
                } else {
                    id = findPluginId("payPlugins", payType);
                }
                return id;
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return NULL;
        }

        /**
         * Same rules as toLoginTypeName over payPlugins: a known id gives its implyName, an
         * unknown id gives "", anything else is returned as given.
         */
        public static String toPayTypeName(String payType) {
            try {
                if (TextUtils.isDigitsOnly(payType)) {
                    int id = Integer.parseInt(payType);
                    return findPluginName("payPlugins", id);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return payType;
        }

        public String getChannel() {
            return findPluginName("payPlugins", payType);
        }

        public int findIdByName(String name) {
            return findPluginId("payPlugins", name);
        }
    }

    /**
     * A numeric payType such as "3" becomes its cached implyName first; a name passes through
     * unchanged, and an unknown id passes "" on.
     */
    public static IDHPlatformUnion getPayPlatform(String payType) {
        String platformName = PayType.toPayTypeName(payType);
        return PlatformUtils.getPlatform(platformName);
    }

    public static IDHPlatformUnion getLoginPlatform(String loginType) {
        String platformName = LoginType.toLoginTypeName(loginType);
        return PlatformUtils.getPlatform(platformName);
    }

    /**
     * Linear scan returning the id of the first entry whose implyName equals platformName exactly,
     * so duplicates resolve to the earliest. An entry lacking implyName or id makes getString or
     * getInt throw, which ends the whole scan with NULL even if a later entry would match; a null
     * platformName never matches because equals(null) is false.
     */
    private static int findPluginId(String pluginType, String platformName) {
        String pluginsStr = CacheManager.getString(pluginType);
        if (!DHTextUtils.isEmpty(pluginsStr)) {
            try {
                JSONArray pluginArray = new JSONArray(pluginsStr);
                for (int i = 0; i < pluginArray.length(); i++) {
                    JSONObject pluginObj = pluginArray.getJSONObject(i);
                    String implyName = pluginObj.getString("implyName");
                    if (implyName.equals(platformName)) {
                        return pluginObj.getInt("id");
                    }
                }
                return NULL;
            } catch (JSONException e) {
                Log.e(e.toString());
            }
        }
        return NULL;
    }

    /**
     * Mirror of findPluginId keyed by id: the first matching implyName, or "" for no match, an
     * empty cache, or an unparsable or incomplete entry.
     */
    private static String findPluginName(String pluginType, int id) {
        String pluginsStr = CacheManager.getString(pluginType);
        if (!DHTextUtils.isEmpty(pluginsStr)) {
            try {
                JSONArray pluginArray = new JSONArray(pluginsStr);
                for (int i = 0; i < pluginArray.length(); i++) {
                    JSONObject pluginObj = pluginArray.getJSONObject(i);
                    int pluginId = pluginObj.getInt("id");
                    if (pluginId == id) {
                        return pluginObj.getString("implyName");
                    }
                }
                return "";
            } catch (JSONException e) {
                Log.e(e.toString());
            }
        }
        return "";
    }

    /**
     * Both annotations have SOURCE retention and declare no members, so they list no allowed
     * values and any int compiles where they are applied.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginTypeDef {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface PayTypeDef {}
}
