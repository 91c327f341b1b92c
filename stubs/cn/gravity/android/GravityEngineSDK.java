/*
 * Stand-in for the Gravity Engine SDK (an attribution service, not rebuilt): records the engine's
 * start (token, channel) and each event it is given; a pay event gets a new trace id, and a dry
 * run finds no attributed advertiser.
 */
package cn.gravity.android;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GravityEngineSDK {
    private static GravityEngineSDK current;
    /** The events tracked by any engine, oldest first ("login", "register", "logout", "pay <amount> <currency> <order>"). */
    public static final List<String> EVENTS = new ArrayList<>();
    private static boolean trackLog;

    public final GEConfig config;
    public String token;
    public String channel;
    private final List<AutoTrackEventType> autoTrack = new ArrayList<>();

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END
    }

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        current = new GravityEngineSDK(config);
        return current;
    }

    /** The engine last started, or null. */
    public static GravityEngineSDK current() {
        return current;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrack.addAll(types);
    }

    public void initialize(String token, String clientId, String aid, String channel, InitializeCallback callback, boolean instant) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", token).put("client_id", clientId).put("aid", aid).put("channel", channel);
        } catch (Exception e) {
            // the keys are non-null
        }
        if (token == null || token.isEmpty()) {
            callback.onFailed("token is empty", body);
            return;
        }
        this.token = token;
        this.channel = channel;
        callback.onSuccess(new JSONObject(), body);
    }

    public void trackLoginEvent() {
        record("login");
    }

    public void trackRegisterEvent() {
        record("register");
    }

    public void trackLogoutEvent() {
        record("logout");
    }

    public String trackPayEvent(int amount, String currency, String orderNo, String payType, String payReason) {
        record("pay " + amount + " " + currency + " " + orderNo);
        return UUID.randomUUID().toString();
    }

    public void dryRunEventWithCallback(String traceId, JSONObject properties, DryRunEventCallback callback) {
        callback.onEmpty();
    }

    private static void record(String event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }
}
