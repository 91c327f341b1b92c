/*
 * Runs the second step of the password reset: it takes an account and a token from its arguments,
 * asks for a new password and submits both to LoginService.resetPassword. onCreate reads the
 * arguments and the host's CallBackListener, and onCreateView, which uses that listener, comes
 * after it. From then on, each edit passes through PasswordTextListener to updateButtonState,
 * which enables the button at six trimmed characters. onClick checks the full 6 to 20 range, drops
 * rapid repeat taps and sends the request. Only a result code of 10000 makes the host replace this
 * screen with AccountLoginFragment for the same account.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.PasswordEditText;
import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.common.util.ViewClickFilter;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.MessageListener;

// 找回密码
public class ChangePwd2Fragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private PasswordEditText pwdEditText;
    private TextView tipsTextView;
    private Button nextButton;
    /**
     * Set in onAttach and used as the context for toasts, analytics and button drawables.
     */
    private Activity mActivity;
    private CallBackListener callBackListener;

    /**
     * Both values come from the arguments; token is passed to resetPassword unchanged and is not
     * shown.
     */
    private String account;
    private String token;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The keys written here must match the ones onCreate reads back, and storing them as arguments
     * lets them survive fragment recreation.
     */
    public static ChangePwd2Fragment newInstance(String account, String token) {
        ChangePwd2Fragment fragment = new ChangePwd2Fragment();
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putString("token", token);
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
        this.token = bundle.getString("token");
        // onCreateView and the reset callback call this listener without a null check, so the host
        // activity must supply one.
        this.callBackListener = getActivityCallback(CallBackListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView");
        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_change_pwd_2_fragment", mContext), container, false);
        callBackListener.onChangeView(1);
        nextButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_next", mContext));
        nextButton.setOnClickListener(this);
        pwdEditText = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_pwd", mContext));
        tipsTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_textview_tips", mContext));
        // Html.fromHtml turns the font tag into a coloured span around the account, which is
        // inserted as given.
        String _html = "请设置账号 <font color='#00a0e9'>" + account + "</font> 的密码。";
        tipsTextView.setText(Html.fromHtml(_html));
        pwdEditText.setHint("6-20位数字字母组合");
        pwdEditText.setEditTextChangedListener(new PasswordTextListener(this));
        // Sets the starting state from the current text, so an empty field starts with a disabled
        // button.
        updateButtonState();
        return view;
    }

    private void initView(View view) {
        callBackListener.onChangeView(1);
        nextButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_next", mContext));
        nextButton.setOnClickListener(this);
        pwdEditText = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_pwd", mContext));
        tipsTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_textview_tips", mContext));
        String _html = "请设置账号 <font color='#00a0e9'>" + account + "</font> 的密码。";
        tipsTextView.setText(Html.fromHtml(_html));
        pwdEditText.setHint("6-20位数字字母组合");
        pwdEditText.setEditTextChangedListener(new PasswordTextListener(this));
        updateButtonState();
    }

    /**
     * Uses only the lower bound: "abc12 " trims to 5 characters and disables the button, while 6
     * enables it. The 20-character upper limit is checked only in onClick.
     */
    final void updateButtonState() {
        Log.d("pwd:" + pwdEditText.getText().toString().trim().length());
        if (pwdEditText.getText().toString().trim().length() >= 6) {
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
        AnalysisUtils.getInstance("pg_forget2", "").trackPage(mActivity);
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
        int resId = view.getId();
        // View ids are looked up by name through ResourceHelper at runtime, so they are compared
        // with the result of that lookup rather than with a constant.
        if (resId == ResourceHelper.getIdRes("dalvadex_btn_next", mContext)) {
            String pwd = pwdEditText.getText().toString().trim();
            // A 21-character entry shows this toast and sends no request, even though
            // updateButtonState had enabled the button.
            if (pwd.length() < 6 || pwd.length() > 20) {
                DHUIHelper.ShowToast(mActivity, "请输入6-20位数字字母登录密码，区分大小写，不允许特殊字符。");
            } else {
                // The repeat-tap filter runs only after the length check, so invalid entries
                // always show their toast.
                if (ViewClickFilter.isFastClick(view)) {
                    Log.d("重复提交");
                    return;
                }
                if (!TextUtils.isEmpty(pwd)) {
                    // The listener runs later and uses the account field and mActivity at that
                    // time. onFail and any code other than 10000 only show the server message.
                    LoginService.getInstance().resetPassword(mActivity, account, pwd, token, new MessageListener() {
                        @Override
                        public void onSuccess(int code, String msg) {
                            DHUIHelper.ShowToast(mActivity, msg);
                            //返回登录界面
                            if (code == 10000) {
                                callBackListener.onReplaceFragment(AccountLoginFragment.newInstance(account), true);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            DHUIHelper.ShowToast(mActivity, msg);
                        }
                    });
                } else {
                    DHUIHelper.ShowToast(mActivity, "密码不能为空");
                }
            }
        } else if (resId == ResourceHelper.getIdRes("dalvadex_phone_login_btn", mContext)) {

        }
    }

    /**
     * Forwards each password edit to updateButtonState so the button state follows the text.
     */
    private static class PasswordTextListener implements EditTextChangedListener {
        private ChangePwd2Fragment fragment;

        PasswordTextListener(ChangePwd2Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onEditTextChanged() {
            fragment.updateButtonState();
        }
    }
}
