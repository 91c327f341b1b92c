package com.dh.platform;

import android.app.Activity;

import com.dh.DALVADEXConst;
import com.dh.api.base.DHBaseInterface;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.channel.tools.intercept.LoginIntercept;
import com.dh.platform.common.AdvertKit;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.login.LoginPayManager;
import com.dh.platform.utils.PlatformUtils;
import com.dh.plugin.base.platform.IDHPlatform;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The platform module the game calls: each call goes to the channel that the config names
 * (dh_channelName). Login and link results pass the registered interceptors, then reach the game with the keys it reads (accountId, accountName, token, logintype,
 * loginTimestamp, sign, userinfo).
 */
public final class DHPlatform implements IDHPlatform {
    private static final DHPlatform INSTANCE = new DHPlatform();
    private static DHPlatformGameUserInfo gameUserInfo = new DHPlatformGameUserInfo();

    private final LoginPayManager sdkCfg = new LoginPayManager();
    private final ExecutorService transThread = Executors.newSingleThreadExecutor();
    private final List<DHBaseInterface> interceptors = new CopyOnWriteArrayList<>();

    private DHPlatform() {
    }

    public static DHPlatform getInstance() {
        return INSTANCE;
    }

    public static DHPlatformGameUserInfo getGameUserInfo() {
        return gameUserInfo;
    }

    /** The login and order manager, which holds the login result. */
    public LoginPayManager getSDKCfg() {
        return sdkCfg;
    }

    /** Runs order work on the one background thread that keeps orders in sequence. */
    public void executeTransThread(Runnable runnable) {
        transThread.execute(runnable);
    }

    /** The real-name and restriction checks of every login. */
    private static final LoginIntercept LOGIN_INTERCEPT = new LoginIntercept();

    /** Adds an interceptor that sees every login result before the game does. */
    public void addInterceptor(DHBaseInterface interceptor) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    private IDHPlatformUnion channel(Activity activity) {
        String name = DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName");
        return PlatformUtils.getPlatform(name);
    }

    @Override
    public String sdkVersion() {
        return "1.0";
    }

    /** Starts the channel and the advert platforms; answers (REQ_INIT, 0|1) once, with the channel's result. */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        addInterceptor(LOGIN_INTERCEPT);
        for (IDHPlatformUnion advert : AdvertKit.getPlatforms()) {
            if (advert != null) {
                advert.init(activity, null);
            }
        }
        IDHPlatformUnion channel = channel(activity);
        if (channel == null) {
            callback.onDALVADEXResult(DALVADEXConst.REQ_INIT, 0, "no platform channel");
            return;
        }
        final boolean[] answered = {false};
        channel.init(activity, new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                if (requestCode == DALVADEXConst.REQ_INIT && !answered[0]) {
                    answered[0] = true;
                    callback.onDALVADEXResult(DALVADEXConst.REQ_INIT, resultCode, data);
                } else if (requestCode != DALVADEXConst.REQ_INIT) {
                    callback.onDALVADEXResult(requestCode, resultCode, data);
                }
            }
        });
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        IDHPlatformUnion channel = channel(activity);
        if (channel == null) {
            callback.onDALVADEXResult(DALVADEXConst.REQ_LOGIN, 1, "no platform channel");
            return;
        }
        channel.login(activity, accountResult(activity, channel, "login", AdvertKit.getCallback(callback)));
    }

    @Override
    public void link(Activity activity, IDHSDKCallback callback) {
        IDHPlatformUnion channel = channel(activity);
        if (channel == null) {
            callback.onDALVADEXResult(DALVADEXConst.REQ_LINK, 1, "no platform channel");
            return;
        }
        channel.link(activity, accountResult(activity, channel, "link", callback));
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        IDHPlatformUnion channel = channel(activity);
        if (channel == null) {
            clearLogin();
            callback.onDALVADEXResult(DALVADEXConst.REQ_LOGOUT, 0, "logout");
            return;
        }
        final IDHSDKCallback wrapped = AdvertKit.getCallback(callback);
        // The login is cleared once the answer has reached the game and the advert platforms,
        // whose logout reports name the account that logged out.
        channel.logout(activity, new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                wrapped.onDALVADEXResult(requestCode, resultCode, data);
                if (requestCode == DALVADEXConst.REQ_LOGOUT) {
                    clearLogin();
                }
            }
        });
    }

    private void clearLogin() {
        sdkCfg.clearLogin();
        CacheManager.put("accountid", null);
        CacheManager.put("token", null);
        CacheManager.put("logintype", null);
        CacheManager.put("loginResult", null);
    }

    /** The game's pay JSON, mapped onto DHPlatformPayInfo, goes to the channel's pay. */
    @Override
    public void pay(Activity activity, String payJson, IDHSDKCallback callback) {
        IDHPlatformUnion channel = channel(activity);
        DHPlatformPayInfo payInfo;
        try {
            payInfo = DHPlatformPayInfo.fromGameJson(new JSONObject(payJson));
        } catch (JSONException e) {
            callback.onDALVADEXResult(DALVADEXConst.REQ_PAY, 1, "bad pay params: " + e.getMessage());
            return;
        }
        if (channel == null) {
            callback.onDALVADEXResult(DALVADEXConst.REQ_PAY, 1, "no platform channel");
            return;
        }
        channel.pay(activity, payInfo, AdvertKit.getCallback(callback, payInfo));
    }

    /** Keeps the role (also in the cache, as "gameUserInfo") and hands it to the channel and the advert platforms. */
    @Override
    public void setGameUserInfo(Activity activity, String type, String userInfoJson) {
        gameUserInfo = DHJsonUtils.fromJson(userInfoJson, DHPlatformGameUserInfo.class);
        CacheManager.put("gameUserInfo", userInfoJson);
        IDHPlatformUnion channel = channel(activity);
        if (channel != null) {
            channel.setGameUserInfo(activity, type, gameUserInfo);
        }
        for (IDHPlatformUnion advert : AdvertKit.getPlatforms()) {
            if (advert != null) {
                advert.setGameUserInfo(activity, type, gameUserInfo);
            }
        }
    }

    @Override
    public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {
        IDHPlatformUnion channel = channel(activity);
        if (channel == null) {
            callback.onDALVADEXResult(DALVADEXConst.REQ_SKUS, 1, "no platform channel");
            return;
        }
        channel.querySkus(activity, skus, callback);
    }

    @Override
    public void execExtended(Activity activity, String paramJson, IDHSDKCallback callback) {
        IDHPlatformUnion channel = channel(activity);
        if (channel == null) {
            callback.onDALVADEXResult(DALVADEXConst.REQ_EXTENDED, 1, "no platform channel");
            return;
        }
        channel.execExtended(activity, paramJson, callback);
    }

    /**
     * The channel's login (1) or link (23) result: a success passes the interceptors, then reaches
     * the game in its own keys; anything else reaches it unchanged.
     */
    private IDHSDKCallback accountResult(final Activity activity, final IDHPlatformUnion channel, final String apiType,
                                         final IDHSDKCallback callback) {
        return new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String data) {
                if ((requestCode == DALVADEXConst.REQ_LOGIN || requestCode == DALVADEXConst.REQ_LINK) && resultCode == 0) {
                    // The interceptors (real-name checks) read the login result, so it is filled first.
                    fillLoginResult(data);
                    intercept(activity, channel, apiType, 0, requestCode, data, new IDHSDKCallback() {
                        @Override
                        public void onDALVADEXResult(int code, int result, String passed) {
                            if (result == 0 && (code == 1 || code == 23)) {
                                finishLogin(activity, code, passed, callback);
                            } else {
                                // A refused account is not the SDK's login.
                                clearLogin();
                                callback.onDALVADEXResult(code, result, passed);
                            }
                        }
                    });
                } else {
                    callback.onDALVADEXResult(requestCode, resultCode, data);
                }
            }
        };
    }

    private void intercept(final Activity activity, final Object plugin, final String apiType, final int index,
                           int requestCode, String data, final IDHSDKCallback last) {
        if (index >= interceptors.size()) {
            last.onDALVADEXResult(requestCode, 0, data);
            return;
        }
        interceptors.get(index).intercept(activity, plugin, apiType, new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int code, int result, String passed) {
                if (result == 0) {
                    intercept(activity, plugin, apiType, index + 1, code, passed, last);
                } else {
                    last.onDALVADEXResult(code, result, passed);
                }
            }
        }, requestCode, 0, data);
    }

    /** The channel's account goes into the login result, which the login manager checks before the game hears it. */
    private void finishLogin(Activity activity, final int requestCode, String data, final IDHSDKCallback callback) {
        if (!fillLoginResult(data)) {
            callback.onDALVADEXResult(requestCode, 1, "bad login result: " + data);
            return;
        }
        sdkCfg.login(activity, JsonParser.parseString(data).getAsJsonObject(), new LoginCallback() {
            @Override
            public void onResult(DHPlatformLoginResult result) {
                sendLogin(requestCode, result, callback);
            }

            @Override
            public void onFailed(int errorNo, String msg) {
                callback.onDALVADEXResult(requestCode, 1, msg);
            }
        });
    }

    /** The channel's account into the login result; false when it is not one. */
    private boolean fillLoginResult(String data) {
        JSONObject account = DHJsonUtils.fromJson(data);
        if (account == null) {
            return false;
        }
        try {
            // The login manager's own parser fills the result; it takes a result of 1 as success.
            account.put("result", 1);
        } catch (JSONException e) {
            Log.e("login result: " + e);
        }
        return sdkCfg.parseLoginResult(account.toString());
    }

    private void sendLogin(int requestCode, DHPlatformLoginResult login, IDHSDKCallback callback) {
        CacheManager.put("accountid", login.accountid);
        CacheManager.put("token", login.token);
        CacheManager.put("logintype", login.logintype);
        CacheManager.put("loginResult", DHJsonUtils.toJson(login));
        JSONObject game = new JSONObject();
        try {
            game.put("accountId", login.accountid);
            game.put("accountName", login.account);
            game.put("token", login.token);
            game.put("logintype", login.logintype);
            game.put("loginTimestamp", login.timestamp);
            game.put("sign", login.sign);
            game.put("userinfo", login.userinfo);
        } catch (JSONException e) {
            Log.e("login result: " + e);
        }
        callback.onDALVADEXResult(requestCode, 0, game.toString());
    }
}
