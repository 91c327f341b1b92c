/*
 * Reads a bundled advert config once, resolves the advert plugins it names, and reports game
 * events to those plugins and to a server endpoint. Each instance posts an event (login, register,
 * pay, logout, upgrade) with channel and account fields to the "media_upload_judge" URL. It merges
 * the JSON reply into the event object and then calls response, which picks Callback.onServer or
 * onClient from the object's "reportType". The static side caches the config, plugin names,
 * "specifics" list, resolved platforms and callbacks in static fields, loading each on first use.
 * getCallback wraps an SDK callback so each result goes to the caller and then to the plugins,
 * with pay results rebuilt from the payment info.
 */
package com.dh.platform.common;

import android.content.Context;
import android.text.TextUtils;

import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.PlatformUtils;
import com.dh.server.DHUrl;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertKit {
    /**
     * Tag for the static methods; instances log under mTag, which carries their zone.
     */
    protected static final String logTag = "DHUnion#advert";
    /**
     * Filled lazily with no lock, so two threads may both build the array; both builds read the
     * same cached config and give equal contents.
     */
    private static volatile String[] mNames;
    private static volatile String[] mSpecs;

    /**
     * Index-aligned with mNames: entry i is the platform resolved from name i.
     */
    private static volatile IDHPlatformUnion[] mPlatforms;
    /**
     * Reused by getCallbacks and replaced only when it is shorter than the platform list.
     */
    private static volatile IDHSDKCallback[] mCallbacks;

    private static String mPName;
    private static IDHPlatformUnion mPImpl;

    /**
     * Double-checked in loadConfig, so it needs volatile. Once set it is never null: a load
     * failure stores an empty object.
     */
    private static volatile JSONObject advertConfig;

    /**
     * The unit "分" makes response convert the yuan amount back to fen. Any other unit keeps the
     * yuan value.
     */
    protected final String mUnit;

    /**
     * Upper-cased, then used as the suffix of upload log event names and compared against one zone
     * name that skips some uploads.
     */
    protected final String mZone;
    protected final String mTag;
    protected final String mName;

    /**
     * Uses the name as the zone as well.
     */
    public AdvertKit(String name, String unit) {
        this(name, unit, name);
    }

    /**
     * zone must not be null, or toUpperCase throws. For example, zone "abc" gives mZone "ABC" and
     * mTag "DHUnion#advert.abc".
     */
    public AdvertKit(String name, String unit, String zone) {
        mName = name;
        mZone = zone.toUpperCase(Locale.ROOT);
        mTag = "DHUnion#advert." + mZone.toLowerCase(Locale.ROOT);
        mUnit = unit;
    }

    /**
     * Accepts a JSONObject or anything whose String.valueOf parses as a JSON object. A null or
     * unparsable value is logged and returned early, so the callback is never called.
     */
    public void pay(Object object, Callback<JSONObject> callback) {
        JSONObject params;
        if (object instanceof JSONObject) {
            params = (JSONObject) object;
        } else {
            try {
                params = new JSONObject(String.valueOf(object));
            } catch (Throwable t) {
                Log.e(mTag, t.toString());
                return;
            }
        }
        request("pay", params, callback);
    }

    /**
     * Chosen for arguments statically typed as JSONObject. A null is replaced with an empty object
     * so request can write into it.
     */
    public void pay(JSONObject params, Callback<JSONObject> callback) {
        request("pay", null == params ? new JSONObject() : params, callback);
    }

    public void login(JSONObject params, Callback<JSONObject> callback) {
        request("login", null == params ? new JSONObject() : params, callback);
    }

    public void logout(JSONObject params, Callback<JSONObject> callback) {
        request("logout", null == params ? new JSONObject() : params, callback);
    }

    public void upgrade(JSONObject params, Callback<JSONObject> callback) {
        request("upgrade", null == params ? new JSONObject() : params, callback);
    }

    public void register(JSONObject params, Callback<JSONObject> callback) {
        request("register", null == params ? new JSONObject() : params, callback);
    }

    /**
     * Every path ends in response: HTTP success, HTTP failure, or an exception while building the
     * request. The caller's object is mutated in place and then passed to the callback.
     */
    public void request(final String event, final JSONObject object, final Callback<JSONObject> callback) {
        Log.d(mTag, "request " + event);
        try {
            Context mContext = DHFramework.getInstance().getContext();

            // ConcurrentHashMap rejects null values. If any cached value or the role id below is
            // null, put throws, the outer catch skips the HTTP call, and response runs on the
            // untouched object.
            final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
            params.put("media", mName);
            params.put("devOs", "android");
            params.put("eventName", event);
            if ("pay".equals(event)) {
                // amount arrives in cents; convert to yuan and apply the cached discount scale
                BigDecimal price = BigDecimal.valueOf(object.optInt("currency_amount"));
                // Example: currency_amount 648 gives 6.48. A cached scale "0.8" then gives 5.184,
                // since multiply adds the scales. A missing amount gives 0.00, which response
                // later discards.
                price = price.divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);

                String scale = CacheManager.getString("dh_scale_price_discount");
                if (!TextUtils.isEmpty(scale)) {
                    price = price.multiply(new BigDecimal(scale));
                }
                String money = price.toString();
                // "data" carries the yuan string forward to response, which reads it back as a
                // double.
                object.put("data", money);
                params.put("money", money);
            }
            params.put("channel", CacheManager.getString("dh_channelId"));
            params.put("productId", CacheManager.getString("dh_appId"));
            params.put("mainChannel", CacheManager.getString("dh_mainchannel"));
            params.put("secondChannel", CacheManager.getString("dh_secochannel"));
            params.put("roleId", DHPlatform.getGameUserInfo().getRoleId());
            params.put("accountId", CacheManager.getString("accountid"));

            Log.d(mTag, "params -> " + params);

            String advertUrlPart = DHUrl.queryUrl(mContext, "media_upload_judge", null);
            DHHttpUtils.postJson(mContext, advertUrlPart, params, new DHHttpCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.d(mTag, "request onSuccess: " + result);
                    // Added only for the success log below; the map has already been posted.
                    params.put("result", result);
                    DHLogger.d("000000::SDK_CLIENT_MEDIA_REQUEST_SUC", "401", DHLogJson.Json().log(new Gson().toJson(params)).toJson());
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject extra = new JSONObject(result);
                            // Each top-level key of the reply overwrites the same key in object.
                            // This is how the server supplies "reportType" and order fields, and
                            // it can also replace "data". A reply that is not JSON is logged, and
                            // the object is answered unmerged.
                            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                try {
                                    object.put(key, extra.opt(key));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(mTag, "request onError: " + e + ", " + result);
                        }
                    }
                    AdvertKit.this.response(event, object, callback);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Log.e(mTag, "request onFailure: " + errorNo + ", " + strMsg);
                    // On failure object is unchanged, so "reportType" is usually absent and
                    // response takes the client path.
                    params.put("code", errorNo + "");
                    params.put("msg", strMsg);
                    DHLogger.e("000000::SDK_CLIENT_MEDIA_REQUEST_FAIL", "401", DHLogJson.Json().log(new Gson().toJson(params)).toJson());
                    AdvertKit.this.response(event, object, callback);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(mTag, t.toString());
            // Covers failures before the HTTP call, such as a null value in params or a null
            // object. With a null object, response's own catch logs and no callback runs.
            response(event, object, callback);
        }
    }

    public void response(String event, JSONObject object, Callback<JSONObject> callback) {
        Log.d(mTag, "response " + event);
        try {
            // Only the exact value "server" selects onServer. The default "error", and any other
            // value, takes the client path.
            String report = object.optString("reportType", "error");
            Log.w(mTag, event + " by " + report);
            switch (event) {
                case "login":
                case "register":
                    try {
                        if (report.equals("server")) {
                            callback.onServer(object);
                        } else {
                            callback.onClient(object);
                            // Upload logs are written only on the client path. Register is skipped
                            // for one zone; login is logged for every zone.
                            switch (event) {
                                case "register":
                                    if (!"TOUTIAO".equals(mZone)) {
                                        DHLogger.d("000000::SDK_CLIENT_CREATEROLE_UPLOAD_" + mZone, "401", DHLogJson.Json().log(report).toJson());
                                    }
                                    break;
                                case "login":
                                    DHLogger.d("000000::SDK_CLIENT_LOGIN_UPLOAD_" + mZone, "401", DHLogJson.Json().log(report).toJson());
                                    break;
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Log.e(mTag, t.toString());
                    }
                    break;
                case "pay":
                    // Reads the yuan string stored by request, unless the server reply replaced
                    // "data".
                    Number amount = object.optDouble("data", 0);
                    // With unit "分" the yuan amount is scaled back to fen and truncated to an int,
                    // e.g. "5.184" becomes 518 and "19.99" 1999. Any other unit keeps the yuan double.
                    if ("分".equals(mUnit)) {
                        amount = BigDecimal.valueOf(amount.doubleValue()).movePointRight(2).intValue();
                    }
                    double number = amount.doubleValue();
                    // A zero, negative or NaN amount drops the event without calling either
                    // callback method.
                    if (Double.isNaN(number) || number <= 0) {
                        Log.e(mTag, event + " discard " + amount);
                        return;
                    }
                    // Written after the unit conversion, so "amount" is an int in fen when mUnit
                    // is "分" and a yuan double otherwise.
                    object.put("unit", mUnit);
                    object.put("amount", amount);
                    try {
                        if (report.equals("server")) {
                            callback.onServer(object);
                        } else {
                            callback.onClient(object);
                            if (!"TOUTIAO".equals(mZone)) {
                                // The log carries the amount, unit and report type, plus
                                // "orderid", which comes from the caller's object or the merged
                                // reply.
                                DHLogger.d("000000::SDK_CLIENT_PAY_UPLOAD_" + mZone, "401", DHLogJson.Json()
                                        .log(new JSONObject()
                                                .put("amount", object.opt("amount"))
                                                .put("unit", mUnit)
                                                .put("report", report)
                                                .toString())
                                        .data("sdk_server_order", object.optString("orderid"))
                                        .toJson());
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Log.e(mTag, t.toString());
                    }
                    break;
                default:
                    // Events other than login, register and pay always go to onClient, whatever
                    // the reportType.
                    callback.onClient(object);
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(mTag, t.toString());
        }
    }

    /**
     * Returns the cached object itself, so changes a caller makes to it are seen by every later
     * caller.
     */
    public static JSONObject getAdvert() {
        return loadConfig();
    }

    /**
     * The lock is taken only while the config is still unset; the inner check stops a second
     * thread from reloading the asset.
     */
    private static JSONObject loadConfig() {
        if (advertConfig == null) {
            synchronized (AdvertKit.class) {
                if (advertConfig == null) {
                    JSONObject config;
                    // a read failure takes precedence over a failure while closing the stream
                    Throwable pending = null;
                    try {
                        Context mContext = DHFramework.getInstance().getContext();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        try {
                            InputStream input = mContext.getAssets().open("dh_advert_config.json");
                            try {
                                // Copies in 256-byte chunks until read returns 0 or less.
                                byte[] buffer = new byte[256];
                                int c;
                                while ((c = input.read(buffer)) > 0) {
                                    output.write(buffer, 0, c);
                                }
                            } catch (Throwable t) {
                                pending = t;
                                throw t;
                            } finally {
                                if (input != null) {
                                    input.close();
                                }
                            }
                        } catch (Throwable t) {
                            // Rethrows the read failure if there was one, otherwise the close
                            // failure, so the outer catch logs the more useful error.
                            throw pending == null ? t : pending;
                        }
                        config = new JSONObject(output.toString("UTF-8"));
                    } catch (Throwable t) {
                        Log.e(t.toString());
                        // A missing or malformed asset leaves an empty object cached for the life
                        // of the process, and it is not retried. Every array getter then returns
                        // an empty array and getName returns an empty string.
                        config = new JSONObject();
                    }
                    advertConfig = config;
                }
            }
        }
        return advertConfig;
    }

    /**
     * Plugin names from the "plugins" array. Their order sets the index used by getPlatforms and
     * the callback fan-out.
     */
    public static String[] getNames() {
        String[] result = mNames;
        if (result == null) {
            result = getArray("plugins");
            mNames = result;
        }
        return result;
    }

    /**
     * Names from "specifics"; the fan-out in getCallback skips these plugins for pay results.
     */
    public static String[] getSpecs() {
        String[] result = mSpecs;
        if (result == null) {
            result = getArray("specifics");
            mSpecs = result;
        }
        return result;
    }

    /**
     * A missing or non-array key yields an empty array. Elements are converted with optString, so
     * numbers become their text.
     */
    public static String[] getArray(String key) {
        JSONArray json = loadConfig().optJSONArray(key);
        String[] result;
        if (json != null) {
            result = new String[json.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = json.optString(i);
            }
        } else {
            result = new String[0];
        }
        return result;
    }

    public static IDHSDKCallback getCallback(final IDHSDKCallback callback) {
        return getCallback(callback, null);
    }

    /**
     * Wraps a callback so each result reaches the caller first and then every configured platform.
     * A REQ_PAY result needs payment to rebuild msg; if the rebuild throws, it is caught and the
     * original msg is forwarded.
     */
    public static IDHSDKCallback getCallback(final IDHSDKCallback callback, final DHPlatformPayInfo payment) {
        IDHSDKCallback container = new IDHSDKCallback() {

            @Override
            public void onDALVADEXResult(int type, int error, String msg) {
                // The caller is notified first, and its exceptions are swallowed so the plugins
                // are still notified.
                try {
                    if (callback != null) {
                        Log.d("AdvertKit callback:" + type + "," + error + "," + msg);
                        callback.onDALVADEXResult(type, error, msg);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // REQ_PAY is a payment result: rebuild the data for the advert platforms
                if (type == DALVADEXConst.REQ_PAY) {
                    try {
                        String orderid = null;
                        try {
                            // A msg that is not JSON leaves orderid null, and the fallbacks below
                            // then apply.
                            orderid = new JSONObject(msg).optString("orderId");
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        Log.e(logTag, "order is " + orderid);
                        String channel = CacheManager.getString("dh_channelId");
                        // For this channel msg is rebuilt only when msg itself held an orderId;
                        // otherwise the original msg is forwarded unchanged.
                        if ("1058".equals(channel)) {
                            if (!TextUtils.isEmpty(orderid)) {
                                msg = new JSONObject()
                                        .put("content_name", payment.getProName())
                                        .put("content_id", payment.getProId())
                                        .put("content_type", payment.getProName())
                                        .put("orderid", orderid)
                                        .put("currency_amount", payment.getPrice())
                                        .toString();
                            }
                        } else {
                            // Order id priority: msg's "orderId", then payment.dhorder, then the
                            // client order from payment.
                            if (TextUtils.isEmpty(orderid)) {
                                Log.e("pay order use serverOrder");
                                orderid = payment.dhorder;
                            }
                            if (TextUtils.isEmpty(orderid)) {
                                Log.e("pay order use clientOrder");
                                orderid = payment.getSdkClientOrder();
                            }
                            // currency_amount holds the payment price under the same key that
                            // request reads with optInt and divides by 100.
                            msg = new JSONObject()
                                    .put("content_name", payment.getProName())
                                    .put("content_id", payment.getProId())
                                    .put("content_type", payment.getProName())
                                    .put("orderid", orderid)
                                    .put("currency_amount", payment.getPrice())
                                    .toString();
                        }
                        Log.e(logTag, "pay data:" + msg.toString());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // Platforms and names are paired by index, so both come from the same cached
                // "plugins" list.
                IDHPlatformUnion[] referers = getPlatforms();
                if (referers != null) {
                    for (int i = 0; i < referers.length; i++) {
                        try {
                            String name = getNames()[i];
                            if (type == DALVADEXConst.REQ_PAY) {
                                String[] excepts = getSpecs();
                                boolean handle = false;
                                for (String expect : excepts) {
                                    if (name.equals(expect)) {
                                        handle = true;
                                        break;
                                    }
                                }
                                // Specifics are skipped only for pay results; every other result
                                // type reaches all non-null platforms.
                                if (handle) continue;
                            }
                            IDHPlatformUnion referer = referers[i];
                            if (referer != null) {
                                IDHSDKCallback refererCallback = referer.getDALVADEXCallback();
                                // Plugins that expose no callback are skipped silently.
                                if (refererCallback != null) {
                                    Log.w(logTag, name + " (" + type + ", " + error + ", " + msg + ")");
                                    refererCallback.onDALVADEXResult(type, error, msg);
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        };
        return container;
    }

    /**
     * Returns the shared cached array, not a copy. Each call refreshes its entries from the
     * platforms and sets slots past the platform count to null.
     */
    public static IDHSDKCallback[] getCallbacks() {
        IDHPlatformUnion[] plugins = getPlatforms();
        IDHSDKCallback[] traces = mCallbacks;
        int length = plugins.length;
        if (traces == null || traces.length < length) {
            traces = new IDHSDKCallback[length];
            mCallbacks = traces;
        }
        for (int i = 0; i < traces.length; i++) {
            traces[i] = (i < length && plugins[i] != null ? plugins[i].getDALVADEXCallback() : null);
        }
        return traces;
    }

    /**
     * Resolves each configured name once. Entries may be null, and the loops that use them skip
     * null entries.
     */
    public static IDHPlatformUnion[] getPlatforms() {
        IDHPlatformUnion[] result = mPlatforms;
        if (result == null) {
            String[] names = getNames();
            result = new IDHPlatformUnion[names.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = PlatformUtils.getPlatform(names[i]);
            }
            mPlatforms = result;
        }
        return result;
    }

    /**
     * Uses the config's "channel" key; a missing key caches an empty string, which is never
     * reloaded.
     */
    public static String getName() {
        String name = mPName;
        if (name == null) {
            mPName = name = loadConfig().optString("channel");
        }
        return name;
    }

    /**
     * The single platform named by the config's "channel", resolved once and then cached.
     */
    public static IDHPlatformUnion getPlatform() {
        IDHPlatformUnion platform = mPImpl;
        if (platform == null) {
            mPImpl = platform = PlatformUtils.getPlatform(getName());
        }
        return platform;
    }

    /**
     * response calls at most one of these per event: onServer when reportType is "server",
     * onClient otherwise.
     */
    public interface Callback<Result> {
        void onServer(Result object);

        void onClient(Result object);
    }

}
