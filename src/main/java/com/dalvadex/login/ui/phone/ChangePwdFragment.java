/*
 * Runs the first step of the password reset: the user enters or confirms an account, and the code
 * first requests a security check and then a verification code. onClick starts
 * LoginService.checkSecurity, and SecurityCheckListener reacts to a success by opening a
 * LoadingDialog and calling sendPhoneCode. SendCodeListener closes the dialog and, on code 10000,
 * asks the host to show ChaptchaLoginFragment with the account and the returned message. For other
 * codes it shows a notice whose text depends on the cached dh_nologo flag. That notice may hold a
 * passport link, and a tap on it goes through NoticeLinkListener to openUrl. The nested listeners
 * keep a reference to the fragment and read its fields when their callbacks arrive.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.server.DHUrl;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AccountEditText;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;

// 找回密码
public class ChangePwdFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private AccountEditText accountEditText;
    private Button nextButton;
    /**
     * SendCodeListener reads this through outer.fragment to replace the screen after the code is
     * sent.
     */
    CallBackListener callBackListener;

    /**
     * onCreate overwrites the empty default with the argument value, which is then used to prefill
     * the account field.
     */
    private String account = "";
    /**
     * SendCodeListener makes this notice visible when sendPhoneCode returns a code other than
     * 10000.
     */
    AgreementTextView agreementTextView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static ChangePwdFragment newInstance(String account) {
        ChangePwdFragment fragment = new ChangePwdFragment();
        Bundle args = new Bundle();
        args.putString("account", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance, because getArguments returns null when
        // no arguments were set.
        Bundle bundle = getArguments();
        this.account = bundle.getString("account");
        this.callBackListener = getActivityCallback(CallBackListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView");
        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_change_pwd_1_fragment", mContext), container, false);
        callBackListener.onChangeView(1);
        nextButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_next", mContext));
        nextButton.setOnClickListener(this);
        accountEditText = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_name", mContext));
        // The field is prefilled with the argument, but onClick submits whatever the field holds
        // when tapped.
        accountEditText.setText(account);
        accountEditText.setHint("请使用手机号或邮箱");
        accountEditText.setEditTextChangedListener(new AccountTextListener(this));

        //告知用户去passport修改密码
        String value;
        String nologo = CacheManager.getString("dh_nologo");
        // Only the exact string "true" chooses the plain message without a link; any other value
        // builds the passport link.
        if (nologo.equals("true")) {
            value = "当前账号并没有绑定手机，无法找回密码！";
        } else {
            // With a passport host H, the link points to H + "/wap/index.aspx" and shows the bare
            // H in bold.
            String url = DHUrl.queryUrl(mContext, "passportHost", null);
            value = "当前账号并没有绑定手机，请前往 <a href=\""
                    + url + "/wap/index.aspx\"><b>" + url + "</b></a> ，进行相关修改！";

        }
        agreementTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_register_atv", mContext));
        agreementTextView.setTextColor("#808080");
        agreementTextView.setClickTextColor("#f68900");
        // The agreement widget is reused only to show this notice, so its checkbox is hidden.
        agreementTextView.hideCheckBox();
        agreementTextView.setText(value);
        // Tapped links reach openLink through NoticeLinkListener.
        agreementTextView.setOnLinkClickedListener(new NoticeLinkListener(this));

        // Sets the starting state from the prefilled account; a prefill shorter than three
        // characters leaves the button disabled.
        updateButtonState();
        return view;
    }

    private void initView(View view) {
        callBackListener.onChangeView(1);
        nextButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_next", mContext));
        nextButton.setOnClickListener(this);
        accountEditText = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_name", mContext));
        accountEditText.setText(account);
        accountEditText.setHint("请使用手机号或邮箱");
        accountEditText.setEditTextChangedListener(new AccountTextListener(this));

        //告知用户去passport修改密码
        String value;
        String nologo = CacheManager.getString("dh_nologo");
        if (nologo.equals("true")) {
            value = "当前账号并没有绑定手机，无法找回密码！";
        } else {
            String url = DHUrl.queryUrl(mContext, "passportHost", null);
            value = "当前账号并没有绑定手机，请前往 <a href=\""
                    + url + "/wap/index.aspx\"><b>" + url + "</b></a> ，进行相关修改！";

        }
        agreementTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_register_atv", mContext));
        agreementTextView.setTextColor("#808080");
        agreementTextView.setClickTextColor("#f68900");
        agreementTextView.hideCheckBox();
        agreementTextView.setText(value);
        agreementTextView.setOnLinkClickedListener(new NoticeLinkListener(this));

        updateButtonState();
    }

    // 供链接点击监听调用
    static void openLink(ChangePwdFragment fragment, Context context, String url) {
        openUrl(context, url);
    }

    /**
     * Builds an ACTION_VIEW intent for the url. If any installed activity can handle it, a chooser
     * titled "请选择浏览器" is shown. Otherwise the url opens in ProtocolWebActivity, called with an
     * empty string and the url.
     */
    private static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Log.d("alex = " + intent.resolveActivity(context.getPackageManager()).getClassName());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            ProtocolWebActivity.jumpToProtocol(context, "", url);
        }
    }

    /**
     * Enables the button from three trimmed characters on: "ab " trims to 2 and disables it, while
     * "abc" enables it.
     */
    final void updateButtonState() {
        if (accountEditText.getText().toString().trim().length() >= 3) {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_nor", mActivity));
        } else {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_fail", mActivity));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalysisUtils.getInstance("pg_forget1", "").trackPage(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int rid = view.getId();
        if (rid == ResourceHelper.getIdRes("dalvadex_btn_next", mContext)) {
            // This local value shadows the field: the trimmed text in the box, not the argument,
            // is what gets checked and sent.
            final String account = accountEditText.getText().toString().trim();
            // Only an empty entry is rejected here; the three-character rule applies only to the
            // button state.
            if (account.length() == 0) {
                DHUIHelper.ShowToast(mActivity, "账号或者手机号不能为空");
            } else {
                // First step of a two-step flow. Only when checkSecurity succeeds does
                // SecurityCheckListener send the verification code for this account.
                LoginService.getInstance().checkSecurity(mContext, new SecurityCheckListener(this, account));
            }
        } else if (rid == ResourceHelper.getIdRes("dalvadex_phone_login_btn", mContext)) {
            // Opens ProtocolWebActivity with no url or other extras.
            Intent intent = new Intent(mContext, ProtocolWebActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Forwards each account edit to updateButtonState so the button state follows the text.
     */
    private static class AccountTextListener implements EditTextChangedListener {
        private ChangePwdFragment fragment;

        AccountTextListener(ChangePwdFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onEditTextChanged() {
            fragment.updateButtonState();
        }
    }

    private static class NoticeLinkListener implements AgreementTextView.OnLinkClickedListener {
        private ChangePwdFragment fragment;

        NoticeLinkListener(ChangePwdFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLinkClicked(String url) {
            // The fragment's context is read when the link is tapped, not when the listener is
            // created.
            ChangePwdFragment.openLink(fragment, fragment.mContext, url);
        }
    }

    /**
     * Callback for checkSecurity. account is the trimmed entry from the tap.
     */
    private static class SecurityCheckListener implements MessageListener {
        /**
         * SendCodeListener reaches the fragment through this field, so both steps act on the same
         * fragment.
         */
        ChangePwdFragment fragment;
        private final String account;

        SecurityCheckListener(ChangePwdFragment fragment, String account) {
            this.fragment = fragment;
            this.account = account;
        }

        @Override
        public void onSuccess(int code, String msg) {
            // The loading dialog appears only after the prepare step succeeds. SendCodeListener
            // dismisses it on either result.
            LoadingDialog dialog = new LoadingDialog(fragment.mActivity);
            dialog.showDialog();
            // The account captured when the user tapped is used again here and passed on, with the
            // same "chpwd" purpose, to the next screen.
            LoginService.getInstance().sendPhoneCode(fragment.mContext, account, "chpwd", new SendCodeListener(this, dialog, account));
        }

        @Override
        public void onFail(String msg) {
            // If the security check fails, no dialog has been opened yet, so a toast is the only
            // effect.
            DHUIHelper.ShowToast(fragment.mContext, msg);
        }
    }

    /**
     * Handles the sendPhoneCode result and owns the loading dialog opened by SecurityCheckListener.
     */
    private static class SendCodeListener implements MessageListener {
        /**
         * This is used only to reach the fragment through outer.fragment.
         */
        private SecurityCheckListener outer;
        private final LoadingDialog dialog;
        private final String account;

        SendCodeListener(SecurityCheckListener outer, LoadingDialog dialog, String account) {
            this.outer = outer;
            this.dialog = dialog;
            this.account = account;
        }

        @Override
        public void onSuccess(int code, String msg) {
            // The dialog is dismissed before the branch, so it closes whatever code comes back.
            dialog.dismissDialog();
            Log.d("code:" + code + "|msg:" + msg);
            // On success, msg is passed on as the second argument of
            // ChaptchaLoginFragment.newInstance.
            if (code == 10000) {
                //进入填写验证码界面
                outer.fragment.callBackListener.onReplaceFragment(ChaptchaLoginFragment.newInstance(account, msg, "chpwd"), true);
            } else {
                // The notice view is checked for null before it is used, because the view may no
                // longer exist when this reply arrives.
                if (outer.fragment.agreementTextView != null) {
                    outer.fragment.agreementTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFail(String msg) {
            dialog.dismissDialog();
            // On failure, the message is only logged, not shown. The failure is also counted under
            // "code_send_modify" on the pg_forget1 page.
            Log.d("msg:" + msg);
            //统计
            AnalysisUtils.getInstance("pg_forget1", "").trackCode(outer.fragment.mActivity, "code_send_modify", 1, "");
        }
    }
}
