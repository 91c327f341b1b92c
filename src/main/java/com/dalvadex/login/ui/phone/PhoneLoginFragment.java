package com.dalvadex.login.ui.phone;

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
import com.dalvadex.login.ui.quick.QuickLoginFragment;
import com.dalvadex.sdk.DALVADEXPlatform;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dh.plugin.base.platform.IDHPlatform;

/**
 * The login window's first page: a phone number for an SMS-code login, and a button for each other
 * login channel the config lists. With isBind it links the guest (accountId, token) instead.
 */
public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {
    AgreementTextView agreementView;
    View loginButton;
    LoadingDialog loadingDialog;
    LoginListener loginListener;
    LinkListener linkListener;
    CallBackListener callBackListener;
    boolean isBind;
    private String guestId = "";
    private String token = "";
    private PhoneEditText phoneEdit;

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
        Bundle args = getArguments();
        isBind = args.getBoolean("isBind");
        guestId = args.getString("guestid", "");
        token = args.getString("token", "");
        loadingDialog = new LoadingDialog(mActivity);
        callBackListener = getActivityCallback(CallBackListener.class);
        loginListener = getActivityCallback(LoginListener.class);
        linkListener = getActivityCallback(LinkListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_phone_login_fragment", mActivity), container, false);
        callBackListener.onChangeView(1);
        phoneEdit = (PhoneEditText) view.findViewById(ResourceHelper.getIdRes("dalvadex_phone_et", mActivity));
        phoneEdit.setMessageListener(new PhoneLoginFragment$3(this));
        loginButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_phone_login_btn", mActivity));
        loginButton.setOnClickListener(this);
        // Disabled until the number has its 11 digits.
        new PhoneLoginFragment$3(this).onFail("");
        agreementView = (AgreementTextView) view.findViewById(ResourceHelper.getIdRes("dalvadex_phone_login_atv", mActivity));
        if (isBind) {
            agreementView.setVisibility(View.INVISIBLE);
            agreementView.setChecked(true);
        }
        agreementView.setText("我已阅读并同意"
                + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0)
                + "和"
                + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1));
        agreementView.setOnLinkClickedListener(new PhoneLoginFragment$1(this));
        agreementView.setMessageListener(new PhoneLoginFragment$2(this));
        new LoginAdapter(this).addChannels((LinearLayout) view.findViewById(ResourceHelper.getIdRes("dalvadex_phone_login_channels", mActivity)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalysisUtils.getInstance("pg_phone", "").trackPage(mActivity);
    }

    /** The login button: agreement, then the number's form, then the SMS-code page. */
    @Override
    public void onClick(View view) {
        if (!agreementView.isChecked()) {
            agreementView.showDialog(view, mActivity);
            return;
        }
        String regex = ConfigHelper.getPhoneRegex();
        if (!TextUtils.isEmpty(regex) && !phoneEdit.getPhoneNum().matches(regex)) {
            DHUIHelper.ShowToast(mActivity, "手机号格式不正确");
            return;
        }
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

        void addChannels(LinearLayout layout) {
            for (String channel : ConfigHelper.getOauthChannels()) {
                if ("phone".equals(channel) || (fragment.isBind && "guest".equals(channel))) {
                    continue;
                }
                TextView button = new TextView(fragment.mActivity);
                button.setText(label(channel));
                button.setTag(channel);
                button.setPadding(16, 8, 16, 8);
                button.setOnClickListener(this);
                layout.addView(button);
            }
        }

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
            if ("guest".equals(channel)) {
                AnalysisUtils.getInstance().trackLogin(f.mActivity, "guest");
                f.loadingDialog.showDialog();
                LoginService.getInstance().mobileUserLogin(f.mActivity, new PhoneLoginFragment$LoginAdapter$1(this));
            } else if ("account".equals(channel) || "dianhun".equals(channel)) {
                f.callBackListener.onReplaceFragment(f.isBind ? AccountLoginFragment.newInstance(f.guestId, f.token) : AccountLoginFragment.newInstance(""), true);
            } else if ("flashlogin".equals(channel)) {
                f.callBackListener.onReplaceFragment(QuickLoginFragment.newInstance(), true);
            } else if ("qq".equals(channel)) {
                if (f.isBind) {
                    QQApi.getInstance().link(f.mActivity, new PhoneLoginFragment$LoginAdapter$6(this));
                } else {
                    QQApi.getInstance().login(f.mActivity, new PhoneLoginFragment$LoginAdapter$2(this));
                }
            } else if ("wechat".equals(channel)) {
                if (f.isBind) {
                    WechatApi.getInstance().link(f.mActivity, new PhoneLoginFragment$LoginAdapter$7(this));
                } else {
                    WechatApi.getInstance().login(f.mActivity, new PhoneLoginFragment$LoginAdapter$3(this));
                }
            } else if ("taptap".equals(channel)) {
                if (f.isBind) {
                    TapApi.getInstance().link(f.mActivity, new PhoneLoginFragment$LoginAdapter$8(this));
                } else {
                    TapApi.getInstance().login(f.mActivity, new PhoneLoginFragment$LoginAdapter$4(this));
                }
            } else {
                IDHPlatform platform = DALVADEXPlatform.getInstance().getChannelImplByName(channel);
                if (platform == null) {
                    DHUIHelper.ShowToast(f.mActivity, "暂不支持" + channel);
                    return;
                }
                int type = DHFramework.getInstance().getConf(f.mActivity).DATA.getInt(channel + "_channelId");
                platform.login(f.mActivity, new PhoneLoginFragment$LoginAdapter$5(this, channel, type));
            }
        }
    }
}
