/*
 * Bridges the SDK's own account platform to the game's channel interface: each overridden call
 * goes to the DALVADEXPlatform singleton and turns its listener events into answers on the
 * caller's callback. login keeps its callback, and logout keeps one while it runs, so the login
 * listener's logout event can choose whom to tell. pay chains three steps: the server creates an
 * order, the official pay page opens, and after a return the server checks the order.
 */
package com.dh.platform.channel.dianhun;

import android.app.Activity;

import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.sdk.DALVADEXPlatform;
import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.OrderCallback;
import com.dh.platform.callback.PayCallback;
import com.dh.platform.channel.dhofficialpay.entities.PayInfo;
import com.dh.platform.channel.dhofficialpay.listening.PayListening;
import com.dh.platform.channel.dhofficialpay.utils.StringUtils;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.login.LoginPayManager;
import com.google.gson.JsonObject;

/**
 * The "dianhun" channel: the SDK's own accounts (DALVADEXPlatform). Its listeners' results reach the
 * caller as (1, 0 = logged in | 1 = failed | 2 = cancelled, data), (23, same, data), (4, 0) for a
 * logout and (2, code, data) for pay.
 */
public class DHPlatform2dianhun extends IDHPlatformUnion {
    /**
     * One shared instance, so its two callback fields are shared by every caller.
     */
    private static final DHPlatform2dianhun INSTANCE = new DHPlatform2dianhun();
    /**
     * The last login's callback; it hears logouts that come while no logout call is waiting.
     */
    private IDHSDKCallback loginCallback;
    /**
     * Set only while logout runs; the login listener clears it when it answers, which tells logout
     * not to answer a second time.
     */
    private IDHSDKCallback logoutCallback;

    public static DHPlatform2dianhun getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        // The callback is handed to the platform first so getDALVADEXCallback can return it;
        // success is then answered at once, whatever the platform's init does.
        DALVADEXPlatform.getInstance().setDALVADEXCallback(callback);
        DALVADEXPlatform.getInstance().init(activity);
        answer(callback, DALVADEXConst.REQ_INIT, 0, "success");
    }

    @Override
    public IDHSDKCallback getDALVADEXCallback() {
        return DALVADEXPlatform.getInstance().mDalvadexCallback;
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        loginCallback = callback;
        DALVADEXPlatform.getInstance().login(activity, new LoginListener() {
            @Override
            public void onLoginSuccess(String result) {
                answer(callback, DALVADEXConst.REQ_LOGIN, 0, result);
            }

            @Override
            public void onLoginFail(String msg) {
                answer(callback, DALVADEXConst.REQ_LOGIN, 1, msg);
            }

            @Override
            public void onLogoutSuccess() {
                // A logout started through logout() goes to that caller; one raised by the
                // platform itself goes to the login's callback. Clearing the field shows logout()
                // that the answer was given.
                IDHSDKCallback target = logoutCallback != null ? logoutCallback : loginCallback;
                logoutCallback = null;
                answer(target, DALVADEXConst.REQ_LOGOUT, 0, "logout");
            }

            @Override
            public void onLoginCancel() {
                answer(callback, DALVADEXConst.REQ_LOGIN, 2, "cancel");
            }
        });
    }

    /** Answers through the login's listener; before any login there is none, so it answers here. */
    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        // Stored before the platform call so that an onLogoutSuccess raised during the call can
        // find it.
        logoutCallback = callback;
        DALVADEXPlatform.getInstance().logout(activity);
        // Still set means no listener answered during the call, as before any login, so the answer
        // comes from here instead. When the listener did answer, it cleared the field and this is
        // skipped.
        if (logoutCallback != null) {
            logoutCallback = null;
            answer(callback, DALVADEXConst.REQ_LOGOUT, 0, "logout");
        }
    }

    @Override
    public void link(Activity activity, IDHSDKCallback callback) {
        DALVADEXPlatform.getInstance().link(activity, new LinkListener() {
            @Override
            public void onSuccess(String datum) {
                answer(callback, DALVADEXConst.REQ_LINK, 0, datum);
            }

            @Override
            public void onFail(String msg) {
                answer(callback, DALVADEXConst.REQ_LINK, 1, msg);
            }

            @Override
            public void onCancel() {
                answer(callback, DALVADEXConst.REQ_LINK, 2, "cancel");
            }
        });
    }

    /**
     * Asks the server for an order first (refused: (2, 1, msg), no page), opens the pay page with
     * it, and when the page returns asks the server whether the order is paid: (2, 0) when it is,
     * (2, 1) when not or when the page was cancelled, with {"orderId": dh_order}.
     */
    @Override
    public void pay(final Activity activity, final DHPlatformPayInfo payInfo, final IDHSDKCallback callback) {
        final LoginPayManager manager = DHPlatform.getInstance().getSDKCfg();
        manager.startPay(activity, payInfo, new PayCallback() {
            @Override
            public void onFailed(int errorNo, String msg) {
                answer(callback, DALVADEXConst.REQ_PAY, 1, msg);
            }

            @Override
            public void onResult(final DHTransData data) {
                // Writes the server's order id back into the caller's pay info object.
                payInfo.dhorder = data.dhorder;
                final String order = orderJson(data.dhorder);
                PayInfo info = new PayInfo();
                // Copies the matching properties of the game's pay info; appId and orderId are set
                // after it so the copy cannot overwrite them.
                StringUtils.copyProperties(info, payInfo);
                info.setAppId(String.valueOf(LoginService.getAppId(activity)));
                info.setOrderId(data.dhorder);
                DALVADEXPlatform.getInstance().pay(activity, new PayListening() {
                    @Override
                    public void onPayResult(int code, String msg) {
                        // A non-zero code means the page was cancelled, closed or did not open;
                        // only 0 goes on to ask the server.
                        if (code != 0) {
                            answer(callback, DALVADEXConst.REQ_PAY, 1, order);
                            return;
                        }
                        // A return from the page alone does not prove payment; the server's order
                        // check chooses between 0 and 1.
                        manager.verifyOrder(activity, data, new OrderCallback() {
                            @Override
                            public void onResult(DHPlatformOrderResult result) {
                                answer(callback, DALVADEXConst.REQ_PAY, 0, order);
                            }

                            @Override
                            public void onFailed(int errorNo, String msg) {
                                answer(callback, DALVADEXConst.REQ_PAY, 1, order);
                            }
                        });
                    }
                }, info);
            }
        });
    }

    /**
     * For dhorder "A1" this gives {"orderId":"A1"}, the data of every pay answer after the order
     * exists.
     */
    private static String orderJson(String dhorder) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", dhorder);
        return json.toString();
    }
}
