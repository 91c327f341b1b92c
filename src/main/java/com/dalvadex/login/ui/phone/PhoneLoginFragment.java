/*
 * Builds the login window's first page: a phone field whose validity switches the login button on
 * and off, an agreement check, and one button for each configured login channel. The login button
 * checks the agreement and the configured phone regex, then swaps in the SMS-code page through the
 * host window's CallBackListener. Channel buttons go through LoginAdapter, which starts a guest,
 * account, one-tap, QQ, WeChat, TapTap or plug-in channel login, or in bind mode a link instead.
 * The nested callbacks reach back into the fragment for its listeners and dialog. On a login
 * success most of them ask the host to finish before LoginService handles the result.
 */
package com.dalvadex.login.ui.phone;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.common.ui.widget.PhoneEditText;
import com.dalvadex.common.util.ConfigHelper;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.channel.qq.QQApi;
import com.dalvadex.login.channel.taptap.TapApi;
import com.dalvadex.login.channel.wechat.WechatApi;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.ui.quick.QuickLoginFragment;
import com.dalvadex.sdk.DALVADEXPlatform;
import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dh.plugin.base.platform.IDHPlatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login window's first page: a phone number for an SMS-code login, and a button for each other
 * login channel the config lists. With isBind it links the guest (accountId, token) instead.
 */
public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Must be checked before onClick goes on. In bind mode it is hidden and pre-checked, so
     * binding never stops at the agreement prompt.
     */
    AgreementTextView agreementView;
    /**
     * Made clickable, and restyled, only by PhoneInputListener, so a tap reaches onClick only
     * after the phone field has reported success.
     */
    View loginButton;
    /**
     * Shown only around the guest login request. The channel check and bind requests show their
     * own DHLoadingDialog through DHHttpCallBack instead.
     */
    LoadingDialog loadingDialog;
    /**
     * Fetched from the host activity in onCreate, together with the two listeners below.
     * loginListener gets login results, linkListener gets link results, and callBackListener
     * handles page changes and closing.
     */
    LoginListener loginListener;
    LinkListener linkListener;
    CallBackListener callBackListener;
    /**
     * Read from the arguments. Decides the agreement handling, the code page's mode, which
     * channels are offered and whether each channel logs in or links.
     */
    boolean isBind;
    /**
     * Guest credentials handed to the account and SMS-code pages in bind mode. A null passed to
     * newInstance is read back as "" because getString uses its default for a null value.
     */
    private String guestId = "";
    private String token = "";
    private PhoneEditText phoneEdit;

    /**
     * Stores the mode and guest credentials as arguments, so onCreate can read them back,
     * including after the system recreates the fragment. The keys must match the ones read in
     * onCreate.
     */
    public static PhoneLoginFragment newInstance(boolean isBind, String accountId, String token) {
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBind", isBind);
        bundle.putString("guestid", accountId);
        bundle.putString("token", token);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments exist. A fragment made without newInstance has null here, and the
        // next line throws.
        Bundle args = getArguments();
        isBind = args.getBoolean("isBind");
        guestId = args.getString("guestid", "");
        token = args.getString("token", "");
        // Uses mActivity from BaseFragment, so this must run after the fragment is attached.
        loadingDialog = new LoadingDialog(mActivity);
        callBackListener = getActivityCallback(CallBackListener.class);
        loginListener = getActivityCallback(LoginListener.class);
        linkListener = getActivityCallback(LinkListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the views below are looked up by resource name through ResourceHelper,
        // not through R constants.
        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_phone_login_fragment", mActivity), container, false);
        callBackListener.onChangeView(1);
        phoneEdit = view.findViewById(ResourceHelper.getIdRes("dalvadex_phone_et", mActivity));
        // The field reports its validity here: success enables the login button and failure
        // disables it.
        phoneEdit.setMessageListener(new PhoneInputListener(this));
        loginButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_phone_login_btn", mActivity));
        loginButton.setOnClickListener(this);
        // Disabled until the number has its 11 digits.
        new PhoneInputListener(this).onFail("");
        agreementView = view.findViewById(ResourceHelper.getIdRes("dalvadex_phone_login_atv", mActivity));
        // Hiding and pre-checking the agreement makes onClick's isChecked test pass without any
        // user action.
        if (isBind) {
            agreementView.setVisibility(View.INVISIBLE);
            agreementView.setChecked(true);
        }
        // The text joins the two agreement links that UserAgreedUtils returns for indexes 0 and 1,
        // with fixed wording around them.
        agreementView.setText("我已阅读并同意"
                + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0)
                + "和"
                + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1));
        // Tapping a link opens that page. The check listener's callbacks are empty, so ticking the
        // box only changes what onClick later reads through isChecked.
        agreementView.setOnLinkClickedListener(new AgreementLinkListener(this));
        agreementView.setMessageListener(new AgreementCheckListener(this));
        new LoginAdapter(this).addChannels((LinearLayout) view.findViewById(ResourceHelper.getIdRes("dalvadex_phone_login_channels", mActivity)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a page pushed on the back stack tracks this
        // page again.
        AnalysisUtils.getInstance("pg_phone", "").trackPage(mActivity);
    }

    /** The login button: agreement, then the number's form, then the SMS-code page. */
    @Override
    public void onClick(View view) {
        if (!agreementView.isChecked()) {
            agreementView.showDialog(view, mActivity);
            return;
        }
        // An empty regex from the config turns the format check off. Otherwise the whole number
        // must match, because String.matches anchors both ends. With regex 1\d{10}, 13800000000
        // passes and 1380000000 fails.
        String regex = ConfigHelper.getPhoneRegex();
        if (!TextUtils.isEmpty(regex) && !phoneEdit.getPhoneNum().matches(regex)) {
            DHUIHelper.ShowToast(mActivity, "手机号格式不正确");
            return;
        }
        // Both branches add to the back stack, so Back returns here. Bind mode passes the guest
        // credentials and mode "link", and login mode passes mode "login".
        if (isBind) {
            callBackListener.onReplaceFragment(ChaptchaLoginFragment.newInstance(phoneEdit.getPhoneNum(), phoneEdit.getPhoneNumStr(), guestId, token, "link"), true);
        } else {
            callBackListener.onReplaceFragment(ChaptchaLoginFragment.newInstance(phoneEdit.getPhoneNum(), phoneEdit.getPhoneNumStr(), "login"), true);
        }
    }

    /** Turns the configured login channels into buttons, and starts a channel's login or link when its button is tapped. */
    static class LoginAdapter implements View.OnClickListener {
        PhoneLoginFragment fragment;

        LoginAdapter(PhoneLoginFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Keeps the config's order. The phone channel is skipped because this page is itself the
         * phone login, and guest is skipped in bind mode.
         */
        void addChannels(LinearLayout layout) {
            for (String channel : ConfigHelper.getOauthChannels()) {
                if ("phone".equals(channel) || (fragment.isBind && "guest".equals(channel))) {
                    continue;
                }
                TextView button = new TextView(fragment.mActivity);
                button.setText(label(channel));
                // The tag carries the channel name, so one click listener can serve every button
                // and tell them apart in onClick.
                button.setTag(channel);
                // setPadding takes pixels, so the padding is 16 px left and right and 8 px top and
                // bottom on any screen density.
                button.setPadding(16, 8, 16, 8);
                button.setOnClickListener(this);
                layout.addView(button);
            }
        }

        /**
         * Maps channel names to button text. account and dianhun share one label, and unknown
         * names are shown as they are, so "taptap" shows "taptap".
         */
        private static String label(String channel) {
            switch (channel) {
                case "guest":
                    return "游客";
                case "account":
                case "dianhun":
                    return "账号";
                case "qq":
                    return "QQ";
                case "wechat":
                    return "微信";
                case "flashlogin":
                    return "一键登录";
                default:
                    return channel;
            }
        }

        @Override
        public void onClick(View view) {
            String channel = (String) view.getTag();
            PhoneLoginFragment f = fragment;
            // Tracks the attempt and shows the fragment's dialog before the request.
            // GuestLoginCallBack dismisses the dialog on both outcomes.
            if ("guest".equals(channel)) {
                AnalysisUtils.getInstance().trackLogin(f.mActivity, "guest");
                f.loadingDialog.showDialog();
                LoginService.getInstance().mobileUserLogin(f.mActivity, new GuestLoginCallBack(this));
            } else if ("account".equals(channel) || "dianhun".equals(channel)) {
                // In bind mode the account page gets the guest credentials to link. Otherwise it
                // opens with an empty account.
                f.callBackListener.onReplaceFragment(f.isBind ? AccountLoginFragment.newInstance(f.guestId, f.token) : AccountLoginFragment.newInstance(""), true);
            } else if ("flashlogin".equals(channel)) {
                f.callBackListener.onReplaceFragment(QuickLoginFragment.newInstance(), true);
            } else if ("qq".equals(channel)) {
                if (f.isBind) {
                    QQApi.getInstance().link(f.mActivity, new QqLinkListener(this));
                } else {
                    QQApi.getInstance().login(f.mActivity, new QqLoginListener(this));
                }
            } else if ("wechat".equals(channel)) {
                if (f.isBind) {
                    WechatApi.getInstance().link(f.mActivity, new WechatLinkListener(this));
                } else {
                    WechatApi.getInstance().login(f.mActivity, new WechatLoginListener(this));
                }
            } else if ("taptap".equals(channel)) {
                if (f.isBind) {
                    TapApi.getInstance().link(f.mActivity, new TapLinkListener(this));
                } else {
                    TapApi.getInstance().login(f.mActivity, new TapLoginListener(this));
                }
            } else {
                // Any other name is looked up as a plug-in channel. If none is found, a toast
                // names the channel and nothing else happens.
                IDHPlatform platform = DALVADEXPlatform.getInstance().getChannelImplByName(channel);
                if (platform == null) {
                    DHUIHelper.ShowToast(f.mActivity, "暂不支持" + channel);
                    return;
                }
                // The numeric channel id comes from the manifest meta-data key
                // "<channel>_channelId", for example "foo_channelId". Bundle.getInt gives 0 when
                // that key is absent.
                int type = DHFramework.getInstance().getConf(f.mActivity).DATA.getInt(channel + "_channelId");
                // The callback keeps the name for tracking and logs, and keeps the id to send with
                // the channel data.
                platform.login(f.mActivity, new ChannelLoginCallback(this, channel, type));
            }
        }

        /**
         * Built with the no-argument constructor, so DHHttpCallBack shows no dialog of its own.
         * The fragment's loadingDialog is dismissed here instead.
         */
        private static class GuestLoginCallBack extends DHHttpCallBack<String> {
            private LoginAdapter adapter;

            GuestLoginCallBack(LoginAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                adapter.fragment.loadingDialog.dismissDialog();
                // Null-checked because the host activity might not supply a LoginListener.
                if (adapter.fragment.loginListener != null) {
                    adapter.fragment.loginListener.onLoginFail("网络异常");
                }

            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Records the guest channel id as the last login channel before parsing, so it is
                // stored even if the body turns out to be malformed.
                CacheManager.put("login_channelId", CacheManager.getString("dh_guestChannelId"));
                adapter.fragment.loadingDialog.dismissDialog();

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int resultCode = jsonObj.optInt("resultCode");
                    String datum = jsonObj.optString("datum");
                    String resultInfo = jsonObj.optString("resultInfo");
                    // Toasts resultInfo for every parsed response, not only for failures.
                    DHUIHelper.ShowToast(adapter.fragment.mActivity, resultInfo);
                    // For code 11007, if the first bound channel is dianhun or account, the page
                    // switches to account login for that account and returns without closing.
                    // Every other response closes the window and passes the whole body to
                    // handleLoginResult.
                    if (resultCode == 11007) {

                        JSONArray channels = LoginService.getBindChannels(adapter.fragment.mActivity, datum);
                        Log.d(String.valueOf(channels));
                        if (channels != null && channels.length() > 0) {
                            JSONObject channelObj = channels.getJSONObject(0);
                            Log.d("channelObj:" + channelObj.toString());
                            if (("dianhun".equals(channelObj.opt("channel")) || "account".equals(channelObj.opt("channel")))) {
                                // Falls back to accountid when account is missing or empty. For
                                // example, {"accountid":"42"} gives "42".
                                String bindAccount = channelObj.optString("account", "");

                                if (bindAccount.length() == 0) {
                                    bindAccount = channelObj.optString("accountid", "");
                                }
                                Log.d("account:" + bindAccount);

                                adapter.fragment.callBackListener.onReplaceFragment(AccountLoginFragment.newInstance(bindAccount), true);
                                return;
                            }
                        }
                    }
                    // The window is closed first, and only then is the raw response handed to
                    // LoginService with the fragment's loginListener.
                    adapter.fragment.callBackListener.onFinish(false);
                    LoginService.getInstance().handleLoginResult(adapter.fragment.mActivity, result, adapter.fragment.loginListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (adapter.fragment.loginListener != null) {
                        adapter.fragment.loginListener.onLoginFail("登录返回数据异常");
                    }
                }
            }
        }

        /**
         * Passes QQ login results on to the fragment's loginListener. On success it closes the
         * window first and then has LoginService handle the raw login string. Logout is ignored.
         */
        private static class QqLoginListener implements LoginListener {
            private LoginAdapter adapter;

            QqLoginListener(LoginAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onLogoutSuccess() {

            }

            @Override
            public void onLoginSuccess(String login) {
                adapter.fragment.callBackListener.onFinish(false);
                LoginService.getInstance().handleLoginResult(adapter.fragment.mActivity, login, adapter.fragment.loginListener);
            }

            @Override
            public void onLoginFail(String msg) {
                adapter.fragment.loginListener.onLoginFail(msg);
            }

            @Override
            public void onLoginCancel() {
                adapter.fragment.loginListener.onLoginCancel();
            }
        }

        /**
         * The same forwarding as QqLoginListener, for WeChat.
         */
        private static class WechatLoginListener implements LoginListener {
            private LoginAdapter adapter;

            WechatLoginListener(LoginAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onLogoutSuccess() {

            }

            @Override
            public void onLoginSuccess(String login) {
                adapter.fragment.callBackListener.onFinish(false);
                LoginService.getInstance().handleLoginResult(adapter.fragment.mActivity, login, adapter.fragment.loginListener);
            }

            @Override
            public void onLoginFail(String msg) {
                adapter.fragment.loginListener.onLoginFail(msg);
            }

            @Override
            public void onLoginCancel() {
                adapter.fragment.loginListener.onLoginCancel();
            }
        }

        /**
         * The same forwarding as QqLoginListener, for TapTap.
         */
        private static class TapLoginListener implements LoginListener {
            private LoginAdapter adapter;

            TapLoginListener(LoginAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onLogoutSuccess() {

            }

            @Override
            public void onLoginSuccess(String login) {
                adapter.fragment.callBackListener.onFinish(false);
                LoginService.getInstance().handleLoginResult(adapter.fragment.mActivity, login, adapter.fragment.loginListener);
            }

            @Override
            public void onLoginFail(String msg) {
                adapter.fragment.loginListener.onLoginFail(msg);
            }

            @Override
            public void onLoginCancel() {
                adapter.fragment.loginListener.onLoginCancel();
            }
        }

        /**
         * Receives a plug-in channel's result through IDHSDKCallback, using the channel name and
         * numeric id captured when the button was tapped.
         */
        private static class ChannelLoginCallback implements IDHSDKCallback {
            LoginAdapter adapter;
            private final String channel;
            private final int type;

            ChannelLoginCallback(LoginAdapter adapter, String channel, int type) {
                this.adapter = adapter;
                this.channel = channel;
                this.type = type;

            }

            @Override
            public void onDALVADEXResult(int state, int code, String data) {
                Log.d("PhoneLoginFragment 收到渠道登录回调结果：" + state + "," + code + "," + data);
                String jdata;
                // REQ_LOGIN with code 0 goes on to login or binding, and any other code passes data as
                // the failure message. REQ_LOGOUT with code 0 logs out; all other states are ignored.
                switch (state) {
                    case DALVADEXConst.REQ_LOGIN:
                        if (code == 0) {
                            // Login mode: tracks the login and sends the channel's data with its
                            // id to the server for checking. The check callback shows a dialog
                            // while the request runs.
                            if (!adapter.fragment.isBind && adapter.fragment.loginListener != null) {
                                AnalysisUtils.getInstance().trackLogin(adapter.fragment.mActivity, channel);
                                //渠道登录验证
                                Log.d(channel + "渠道登录成功，准备checklogin");
                                LoginService.getInstance().oauthLogin(adapter.fragment.mActivity, data, type, new ChannelLoginCheckCallBack(this, adapter.fragment.mActivity, true, channel));
                            }
                            // Bind mode uses the last stored login's accountid and token, not this
                            // page's guest arguments. If nothing is stored, it returns with no
                            // callback at all.
                            if (adapter.fragment.isBind && adapter.fragment.linkListener != null) {
                                jdata = LoginService.getLastLoginInfo(adapter.fragment.mActivity);
                                if (DHTextUtils.isEmpty(jdata)) {
                                    return;
                                }
                                LoginReturn login = DHJsonUtils.fromJson(jdata, LoginReturn.class);

                                // The bind callback passes the server's answer to handleLinkResult
                                // with the fragment's linkListener.
                                LoginService.getInstance().bindOauthAccount(adapter.fragment.mActivity, data, type, login.getAccountid(), login.getToken(), new ChannelBindCallBack(this, adapter.fragment.mActivity, true));
                            }
                        } else {
                            // On failure the channel's data string is the message, so linkListener
                            // or loginListener gets whatever text the plug-in returned.
                            if (!adapter.fragment.isBind && adapter.fragment.loginListener != null) {
                                Log.d("PhoneLoginFrag " + channel + "登录失败：" + data);

                                adapter.fragment.loginListener.onLoginFail(data);
                            }
                            if (adapter.fragment.isBind && adapter.fragment.linkListener != null) {
                                adapter.fragment.linkListener.onFail(data);
                            }
                        }

                        break;
                    case DALVADEXConst.REQ_LOGOUT:
                        // A successful logout from the channel logs the platform out as well.
                        if (code == 0) {        //退出
                            DALVADEXPlatform.getInstance().doLogout(adapter.fragment.mActivity);
                        }
                        break;
                }
            }
        }

        /**
         * Built with (context, true) and started at once, so its loading dialog shows from
         * construction until super.onSuccess or super.onFailure dismisses it.
         */
        private static class ChannelLoginCheckCallBack extends DHHttpCallBack<String> {
            private ChannelLoginCallback outer;
            private final String channel;

            ChannelLoginCheckCallBack(ChannelLoginCallback outer, Context context, boolean isHttp, String channel) {
                super(context, true);
                this.outer = outer;
                this.channel = channel;
                onStart();
            }

            @Override
            public void onSuccess(String result) {
                // super comes first so the dialog is gone before the window is closed.
                super.onSuccess(result);
                Log.d(channel + "登录校验完成");
                // The same order as the other logins: close the window, then let LoginService
                // handle the checked result.
                outer.adapter.fragment.callBackListener.onFinish(false);
                LoginService.getInstance().handleLoginResult(outer.adapter.fragment.mActivity, result, outer.adapter.fragment.loginListener);

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d(channel + "登录校验失败：" + strMsg);
                // Passes the HTTP error text straight to loginListener.
                outer.adapter.fragment.loginListener.onLoginFail(strMsg);
            }
        }

        /**
         * Shows a loading dialog from construction, like the check callback. A network failure
         * reports a fixed message instead of strMsg.
         */
        private static class ChannelBindCallBack extends DHHttpCallBack<String> {
            private ChannelLoginCallback outer;

            ChannelBindCallBack(ChannelLoginCallback outer, Context context, boolean isHttp) {
                super(context, true);
                this.outer = outer;
                onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // LoginService decides from the body whether the link succeeded and tells
                // linkListener.
                LoginService.getInstance().handleLinkResult(outer.adapter.fragment.mActivity, result, outer.adapter.fragment.linkListener);

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (outer.adapter.fragment.linkListener != null) {
                    outer.adapter.fragment.linkListener.onFail("网络异常");
                }
            }
        }

        /**
         * Passes QQ link results to the fragment's linkListener. On success the listener hears
         * first and then the window closes, which is the reverse of the login listeners' order.
         */
        private static class QqLinkListener implements LinkListener {
            private LoginAdapter adapter;

            QqLinkListener(LoginAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onSuccess(String login) {
                adapter.fragment.linkListener.onSuccess(login);
                adapter.fragment.callBackListener.onFinish(false);

            }

            @Override
            public void onFail(String msg) {
                adapter.fragment.linkListener.onFail(msg);
            }

            @Override
            public void onCancel() {
                adapter.fragment.linkListener.onCancel();
            }
        }

        /**
         * The same forwarding as QqLinkListener, for WeChat.
         */
        private static class WechatLinkListener implements LinkListener {
            private LoginAdapter adapter;

            WechatLinkListener(LoginAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onSuccess(String login) {
                adapter.fragment.linkListener.onSuccess(login);
                adapter.fragment.callBackListener.onFinish(false);

            }

            @Override
            public void onFail(String msg) {
                adapter.fragment.linkListener.onFail(msg);
            }

            @Override
            public void onCancel() {
                adapter.fragment.linkListener.onCancel();
            }
        }

        /**
         * The same forwarding as QqLinkListener, for TapTap.
         */
        private static class TapLinkListener implements LinkListener {
            private LoginAdapter adapter;

            TapLinkListener(LoginAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onSuccess(String login) {
                adapter.fragment.linkListener.onSuccess(login);
                adapter.fragment.callBackListener.onFinish(false);

            }

            @Override
            public void onFail(String msg) {
                adapter.fragment.linkListener.onFail(msg);
            }

            @Override
            public void onCancel() {
                adapter.fragment.linkListener.onCancel();
            }
        }
    }

    /**
     * Opens the tapped agreement link as a page through the agreement view, inside the current
     * activity.
     */
    private static class AgreementLinkListener implements AgreementTextView.OnLinkClickedListener {
        private PhoneLoginFragment fragment;

        AgreementLinkListener(PhoneLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLinkClicked(String url) {
            fragment.agreementView.showPage(url, fragment.mActivity);
        }

    }

    /**
     * Registered as the agreement view's message listener. Both callbacks do nothing, so the
     * fragment never reacts to check changes here.
     */
    private static class AgreementCheckListener implements MessageListener {
        private PhoneLoginFragment fragment;

        AgreementCheckListener(PhoneLoginFragment fragment) {

        }

        @Override
        public void onSuccess(int time, String msg) {

        }

        @Override
        public void onFail(String errorMsg) {

        }
    }

    /**
     * Sets the login button's state from the phone field's reports. Its arguments are ignored.
     * onCreateView also calls onFail directly once, to start the button disabled.
     */
    private static class PhoneInputListener implements MessageListener {
        private PhoneLoginFragment fragment;

        PhoneInputListener(PhoneLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(int time, String msg) {

            // Clickable together with the normal drawable, so the button's look always matches
            // whether a tap reaches onClick.
            fragment.loginButton.setClickable(true);
            fragment.loginButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_nor", fragment.mActivity));
        }

        @Override
        public void onFail(String errorMsg) {
            // Not clickable, with the failure drawable, so taps never reach onClick while the
            // number is incomplete.
            fragment.loginButton.setClickable(false);
            fragment.loginButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_fail", fragment.mActivity));
        }
    }
}
