/*
 * Wraps the WeChat OpenSDK for sign-in and for binding a WeChat account to the current account, as
 * one shared instance whose fields carry state between calls. init reads the app id and channel id
 * from the framework config and registers the IWXAPI. login either sends a SendAuth request to the
 * installed WeChat app or falls back to QR scan authorization. link sets linkMode and reuses login
 * with a null listener. The callback activity hands its intents through onCallbackCreate or
 * onCallbackNewIntent to the SDK, and checkResp takes auth responses, delays them and passes them
 * to handleLoginResp, which calls the server for login or bind and reports to the stored
 * listeners.
 */
package com.dalvadex.login.channel.wechat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.channel.wechat.scan.ScanAuth;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 微信SDK封装
 */
public class WechatApi {
    /**
     * Created eagerly, and the only instance; listeners, linkMode and the activity set by one call
     * are still present for the next one.
     */
    private static WechatApi instance = new WechatApi();
    /**
     * Tag used only by some of the logging in handleLoginResp; the other logs use the
     * single-argument Log calls.
     */
    private String TAG = "DHUnion#wechat";

    /**
     * Null until init finds a non-empty app id, or until login creates it lazily on its fallback
     * path.
     */
    private IWXAPI wxApi;
    private String appId;
    /**
     * Sent with every oauth login and bind request; defaults to 1127 when the config bundle has no
     * wechat_channelId entry.
     */
    private int channelId;
    /**
     * True only after init found an app id; the lazy creation in login does not set it.
     */
    private boolean inited = false;
    /**
     * 标识当前是否请求处理中
     * 解决多次点击和微信回调回来多次连续调用问题
     */
    private boolean requestPending = false;
    /**
     * 当前渠道是绑定还是登录
     * false：登录
     * true：绑定
     */
    private boolean linkMode = false;

    private Bitmap qrBitmap;
    WebDialog webDialog;

    /**
     * Last activity passed to init, login or link; used as context for config, dialogs and network
     * calls, and cleared by onDestroy.
     */
    Activity mActivity;
    /**
     * After link() this is null, because link calls login with a null listener, which assigns it
     * here.
     */
    LoginListener loginListener;
    LinkListener linkListener;

    private WechatApi() {
    }

    public static WechatApi getInstance() {
        return instance;
    }

    /**
     * Returns a fixed string; nothing here reads the version from the SDK.
     */
    public String sdkVersion() {
        return "5.5.8";
    }

    public IWXAPI getWXAPI() {
        return wxApi;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Clears requestPending so a flag left from an earlier session cannot filter the first
     * response. With an empty app id it returns early and leaves wxApi as it was.
     */
    public void init(Activity activity) {
        Log.d("初始化 wechat SDK");
        mActivity = activity;
        requestPending = false;
        Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
        appId = bundle.getString("wechat_appId");
        channelId = bundle.getInt("wechat_channelId", 1127);
        if (DHTextUtils.isEmpty(appId)) {
            inited = false;
            Log.d("未配置 Wechat SDK 跳过");
            return;
        }
        Log.d("初始化 wechat appid:" + appId + ",wxChannelId:" + channelId);
        inited = true;
        // The third argument asks the SDK to check the app signature; registerApp must follow
        // before requests are sent.
        wxApi = WXAPIFactory.createWXAPI(mActivity, appId, true);
        wxApi.registerApp(appId);
    }

    /**
     * Picks between the native app request and QR scan; in both cases the result comes back later
     * through checkResp or ScanAuth, not as a return value.
     */
    public void login(Activity activity, LoginListener listener) {
        loginListener = listener;
        mActivity = activity;
        if (listener != null) {
            // A sign-in, not a link: an earlier link's binding must not run again.
            linkMode = false;
        }

        //若设备没有安装微信的话，使用扫码授权登录
        boolean useScan = wxApi != null && !wxApi.isWXAppInstalled();
        if (useScan) {
            DHUIHelper.ShowToast(mActivity, "设备未安装或微信版本过老，请用微信扫码二维码登录");
            // ScanAuth gets the listener exactly as passed, so when called from link it receives
            // null.
            ScanAuth scanAuth = new ScanAuth(activity, appId, channelId, listener);
            scanAuth.onAuthGotQrcode();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            // The state value "dh" is echoed back in the response and forwarded to the server in
            // handleLoginResp's JSON.
            req.scope = "snsapi_userinfo";
            req.state = "dh";
            if (wxApi != null) {
                wxApi.sendReq(req);
            } else {
                // Reads the app id again into a local that shadows the field; the field keeps
                // whatever init stored.
                Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
                String appId = bundle.getString("wechat_appId");
                wxApi = WXAPIFactory.createWXAPI(mActivity, appId, true);
                wxApi.registerApp(appId);
                wxApi.sendReq(req);
            }
        }
    }

    /**
     * linkMode is set before login, and login resets it only when given a non-null listener, so
     * passing null keeps bind mode on.
     */
    public void link(Activity activity, LinkListener listener) {
        mActivity = activity;
        linkListener = listener;
        linkMode = true;
        login(mActivity, null);
    }

    /**
     * Renders each byte as two uppercase hex digits; masking with 0xf0 and 0x0f avoids sign
     * extension, so byte -1 gives "FF" and 0x3C gives "3C".
     */
    private String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            buffer.append(hexChars[(b[i] & 0xf0) >> 4]);
            buffer.append(hexChars[b[i] & 0x0f]);
        }
        return buffer.toString();
    }

    /**
     * Appends two uppercase hex digits for one byte to the caller's buffer, used per digest byte
     * by logSignatureMd5.
     */
    private static void appendHexByte(byte value, StringBuffer buffer) {
        char[] hexChars = new char[16];
        hexChars[0] = '0';
        hexChars[1] = '1';
        hexChars[2] = '2';
        hexChars[3] = '3';
        hexChars[4] = '4';
        hexChars[5] = '5';
        hexChars[6] = '6';
        hexChars[7] = '7';
        hexChars[8] = '8';
        hexChars[9] = '9';
        hexChars[10] = 'A';
        hexChars[11] = 'B';
        hexChars[12] = 'C';
        hexChars[13] = 'D';
        hexChars[14] = 'E';
        hexChars[15] = 'F';
        // Mask before shifting because the byte is signed: (byte) 0xA7 is -89, -89 & 0xF0 is 0xA0,
        // shifted gives 10 and so 'A', and -89 & 0xF gives 7.
        int i = (value & 0xF0) >> 4;
        int v = value & 0xF;

        buffer.append(hexChars[i]);
        buffer.append(hexChars[v]);

    }

    /**
     * Computes the MD5 of the app's first signing certificate: 16 digest bytes become 32 hex
     * characters, written at error level. Lookup or digest failures are only printed, so the
     * caller continues.
     */
    private void logSignatureMd5() {
        PackageInfo packageInfo;
        try {
            packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(signatures[0].toByteArray());
            byte[] digest = messageDigest.digest();
            StringBuffer buffer = new StringBuffer();
            for (byte b : digest) {
                appendHexByte(b, buffer);
            }
            Log.e("md5=" + buffer.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for SDK responses. The requestPending guard drops any response that arrives
     * while an earlier one is still waiting or being handled.
     */
    public void checkResp(final BaseResp resp) {
        if (requestPending) {
            Log.d("filter repeat request");
            return;
        }
        Log.d("onResp, errCode: " + resp.errCode + ", errStr: " + resp.errStr + ", transaction: "
                + resp.transaction + ", openId: " + resp.openId);
        Log.d("pagename:" + mActivity.getPackageName());
        this.logSignatureMd5();
        // Set before the delayed post, so a second delivery during the 1.5 second wait returns at
        // the guard instead of starting another login or bind.
        requestPending = true;
        final LoadingDialog loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.showDialog();
        // Runs after 1500 ms on the main loop handler, so the handling and the dialog dismissal
        // happen on the main thread. Types other than 1 and 5 skip handling but still clear the
        // flag and close the dialog.
        DHFramework.MAINLOOP_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Type 5 clears the pending flag, closes the loading dialog and leaves. Only type 1
                // goes on to the login and bind handling below.
                if (resp.getType() == 5) {
                    requestPending = false;
                    loadingDialog.dismissDialog();
                    return;
                }
                if (resp.getType() == 1) {
                    // Runs synchronously; the server calls it starts are asynchronous, so
                    // requestPending is cleared before their callbacks arrive.
                    handleLoginResp(resp);
                }
                requestPending = false;
                loadingDialog.dismissDialog();
            }
        }, 1500);

    }

    /**
     * Maps the response's errCode to listener callbacks. Only denial, cancel and success reach
     * linkListener; the other error codes report only to loginListener, so after link() they reach
     * no listener at all.
     */
    private void handleLoginResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_COMM:
                Log.d(TAG, "微信登录异常ERR_COMM");
                DHLogger.e("000000::SDK_CLIENT_WECHAT_ERR_COMM", "401", DHLogJson.Json().log("").toJson());
                if (loginListener != null) {
                    loginListener.onLoginFail("ERR_COMM");
                }
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Log.d(TAG, "微信登录异常ERR_SENT_FAILED");
                DHLogger.e("000000::SDK_CLIENT_WECHAT_ERR_SENT_FAILED", "401", DHLogJson.Json().log("").toJson());
                if (loginListener != null) {
                    loginListener.onLoginFail("ERR_SENT_FAILED");
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (loginListener != null) {
                    loginListener.onLoginFail("auth denied");
                }
                if (linkMode && linkListener != null) {
                    linkListener.onFail("auth denied");
                }
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Log.d(TAG, "微信登录异常ERR_UNSUPPORT");
                DHLogger.e("000000::SDK_CLIENT_WECHAT_ERR_UNSUPPORT", "401", DHLogJson.Json().log("").toJson());
                if (loginListener != null) {
                    loginListener.onLoginFail("ERR_UNSUPPORT");
                }
                break;
            case BaseResp.ErrCode.ERR_BAN:
                DHLogger.e("000000::SDK_CLIENT_WECHAT_ERR_BAN", "401", DHLogJson.Json().log("").toJson());
                Log.d(TAG, "微信登录异常ERR_BAN");
                if (loginListener != null) {
                    loginListener.onLoginFail("ERR_BAN");
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only a SendAuth response carries the authorization code; any other response type
                // with ERR_OK is treated as an illegal request below.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp rsp = (SendAuth.Resp) resp;
                    Log.d("sendAuth, code: ***, state: " + rsp.state + ", url: " + rsp.url + ", lang: "
                            + rsp.lang + ", country: " + rsp.country);
                    // The same JSON string, holding errCode, code, state, lang and country, is
                    // sent to both oauthLogin and bindOauthAccount.
                    JsonObject wechatObject = new JsonObject();
                    wechatObject.addProperty("ErrCode", resp.errCode);
                    wechatObject.addProperty("code", rsp.code);
                    wechatObject.addProperty("state", rsp.state);
                    wechatObject.addProperty("lang", rsp.lang);
                    wechatObject.addProperty("country", rsp.country);
                    // Login tracking and the oauth login call run only with a login listener;
                    // after link() this is null, so only the bind branch below runs.
                    if (loginListener != null) {
                        AnalysisUtils.getInstance().trackLogin(mActivity, "wechat");
                        LoginService.getInstance().oauthLogin(mActivity, wechatObject.toString(), channelId, new DHHttpCallBack<String>(mActivity) {
                            @Override
                            public void onFailure(Throwable t, int statusCode, String message) {
                                // The base handler runs first, then the listener gets a generic
                                // network error message instead of the status code.
                                super.onFailure(t, statusCode, message);
                                if (loginListener != null) {
                                    loginListener.onLoginFail("网络异常");
                                }
                            }

                            @Override
                            public void onSuccess(String result) {
                                if (loginListener != null) {
                                    loginListener.onLoginSuccess(result);
                                }
                            }
                        });
                    } else {
                        Log.e("loginListener is Null");
                    }

                    //绑定模式下调用
                    if (linkMode && linkListener != null) {
                        // Binding needs the account id and token from the last stored login. If
                        // none is stored, this returns with no callback to linkListener; checkResp
                        // still clears the flag and dialog afterwards.
                        String loginReturnInfo = LoginService.getLastLoginInfo(mActivity);
                        if (DHTextUtils.isEmpty(loginReturnInfo)) {
                            return;
                        }
                        // The stored login string is parsed into LoginReturn only to read the
                        // account id and token for the bind request.
                        LoginReturn loginReturn = DHJsonUtils.fromJson(loginReturnInfo, LoginReturn.class);
                        LoginService.getInstance().bindOauthAccount(mActivity, wechatObject.toString(), channelId
                                , loginReturn.getAccountid(), loginReturn.getToken()
                                , new DHHttpCallBack<String>(mActivity) {
                                    @Override
                                    public void onFailure(Throwable t, int statusCode, String message) {
                                        super.onFailure(t, statusCode, message);
                                        if (linkListener != null) {
                                            linkListener.onFail("网络异常");
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        // Parsing the bind result and calling linkListener are
                                        // delegated to LoginService.
                                        LoginService.getInstance().handleLinkResult(mActivity, result, linkListener);
                                    }
                                });
                    } else {
                        Log.e("linkListener is Null");
                    }
                } else {
                    // Unlike the other branches, both listeners are told here whenever they are
                    // non-null, whatever linkMode is.
                    if (loginListener != null) {
                        loginListener.onLoginFail("illegal request");
                    }
                    if (linkListener != null) {
                        linkListener.onFail("illegal request");
                    }
                    Log.e("illegal request");
                }
                break;
            // Cancel calls the cancel callbacks rather than the fail ones, so callers can tell it
            // apart from an error.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d(TAG, "微信取消登录");
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
                if (linkMode && linkListener != null) {
                    linkListener.onCancel();
                }
                break;
            // Any other code is reported only to loginListener, as a failure.
            default:
                if (loginListener != null) {
                    loginListener.onLoginFail("unknown type");
                }
        }
    }

    /**
     * Drops only the activity reference and the pending flag; wxApi, both listeners and linkMode
     * stay as they were.
     */
    public void onDestroy(Activity activity) {
        mActivity = null;
        requestPending = false;
    }

    /**
     * For the callback activity's onCreate: no transition animation and no title bar. Android
     * requires requestWindowFeature before setContentView, so this must run first.
     */
    public void onCallbackCreate(Activity activity, IWXAPIEventHandler eventHandler) {
        activity.overridePendingTransition(0, 0);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        handleIntent(activity.getIntent(), eventHandler);
    }

    /**
     * setIntent makes later getIntent calls return this newest intent rather than the launch one.
     */
    public void onCallbackNewIntent(Activity activity, Intent intent, IWXAPIEventHandler eventHandler) {
        activity.setIntent(intent);
        handleIntent(intent, eventHandler);
    }


    /**
     * Without an API object the intent is ignored, so no response reaches the handler before init
     * or login has created wxApi.
     */
    private void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        if (wxApi != null) {
            wxApi.handleIntent(intent, eventHandler);
        }
    }


    /**
     * 展示扫码二维码
     */
    public class WebDialog extends Dialog {

        /**
         * The QR image shown; its size sets the image view's size at 1.4 times the bitmap.
         */
        private Bitmap bitmap;
        private LinearLayout rootLayout;
        private ImageView imageView;
        private ImageButton closeButton;

        /**
         * Builds the full dialog here: a translucent no-title theme, a window centered at
         * wrap-content size on a white background, and a vertical root sized to the screen in
         * pixels, holding the close button, the QR image and a hint line in that order.
         */
        public WebDialog(Context context, Bitmap bitmap) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            this.bitmap = bitmap;
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;
                }
            }

            setCancelable(true);
            setCanceledOnTouchOutside(true);
            window.setBackgroundDrawableResource(android.R.color.white);

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootParams.width = metrics.widthPixels;
            rootParams.height = metrics.heightPixels;
            rootParams.gravity = Gravity.CENTER;

            imageView = new ImageView(context);
            LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The cast truncates: a 300 px bitmap gives 420 px, a 301 px one gives 421.4 and so
            // 421.
            webParams.width = (int) (bitmap.getWidth() * 1.4);
            webParams.height = (int) (bitmap.getHeight() * 1.4);
            webParams.gravity = Gravity.CENTER;
            rootParams.gravity = Gravity.CENTER;

            TextView hintTextView = new TextView(context);
            hintTextView.setText("请使用微信扫一扫");
            hintTextView.setTextSize(22f);
            hintTextView.setTextColor(Color.BLACK);
            hintTextView.setGravity(Gravity.CENTER);

            imageView.setImageBitmap(bitmap);

            // The close icon is looked up by name at runtime through ResourceHelper, not through a
            // generated R field.
            int close = ResourceHelper.getDrawableRes("dalvadex_close_black", context);
            closeButton = new ImageButton(imageView.getContext());
            closeButton.setImageResource(close);
            closeButton.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, imageView.getId());
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, imageView.getId());
            // Integer math on the screen width: 1080 px gives 1080 * 3 / 4 = 810 px of left
            // margin, which pushes the button toward the right edge.
            btnParams.leftMargin = metrics.widthPixels * 3 / 4;
            btnParams.topMargin = 16;
            closeButton.setLayoutParams(btnParams);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            rootLayout.addView(closeButton, btnParams);
            rootLayout.addView(imageView, webParams);
            rootLayout.addView(hintTextView);
            setContentView(rootLayout, rootParams);
        }


        /**
         * Applies the same window settings as the constructor: wrap-content size, centered,
         * cancelable on outside touch, white background.
         */
        private void initWindow() {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;
                }
            }

            setCancelable(true);
            setCanceledOnTouchOutside(true);
            getWindow().setBackgroundDrawableResource(android.R.color.white);
        }

        /**
         * 面板内容控件初始化
         *
         * @param context
         */
        private void initContent(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootParams.width = metrics.widthPixels;
            rootParams.height = metrics.heightPixels;
            rootParams.gravity = Gravity.CENTER;

            imageView = new ImageView(context);
            LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Same sizing as the constructor: the image view is 1.4 times the bitmap in each
            // direction, truncated to whole pixels.
            webParams.width = (int) (bitmap.getWidth() * 1.4);
            webParams.height = (int) (bitmap.getHeight() * 1.4);
            webParams.gravity = Gravity.CENTER;
            rootParams.gravity = Gravity.CENTER;

            TextView hintTextView = new TextView(context);
            hintTextView.setText("请使用微信扫一扫");
            hintTextView.setTextSize(22f);
            hintTextView.setTextColor(Color.BLACK);
            hintTextView.setGravity(Gravity.CENTER);

            imageView.setImageBitmap(bitmap);

            int close = ResourceHelper.getDrawableRes("dalvadex_close_black", context);
            closeButton = new ImageButton(imageView.getContext());
            closeButton.setImageResource(close);
            closeButton.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, imageView.getId());
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, imageView.getId());
            btnParams.leftMargin = metrics.widthPixels * 3 / 4;
            btnParams.topMargin = 16;
            closeButton.setLayoutParams(btnParams);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            rootLayout.addView(closeButton, btnParams);
            rootLayout.addView(imageView, webParams);
            rootLayout.addView(hintTextView);
            setContentView(rootLayout, rootParams);
        }

        /**
         * Shared by the close button and the back key; it clears the child views only while the
         * root is visible, then performs the normal dismissal.
         */
        @Override
        public void dismiss() {
            if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
                rootLayout.removeAllViews();
            }
            super.dismiss();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // After dismissing, the back key event is still passed on to Dialog's default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
            return super.onKeyDown(keyCode, event);
        }
    }

}
