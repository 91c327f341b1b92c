package com.dalvadex.login.ui.phone;

import android.view.View;

import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.login.common.listener.MessageListener;

/**
 * Handles the sendPhoneCode result and owns the loading dialog opened by ChangePwdFragment$3.
 */
class ChangePwdFragment$3$1 implements MessageListener {
    private ChangePwdFragment$3 outer;
    private final LoadingDialog dialog;
    private final String account;

    ChangePwdFragment$3$1(ChangePwdFragment$3 outer, LoadingDialog dialog, String account) {
        this.outer = outer;
        this.dialog = dialog;
        this.account = account;
    }

    @Override
    public void onSuccess(int code, String msg) {
        // Dismissed first in both callbacks, so the dialog closes whatever the outcome.
        dialog.dismissDialog();
        Log.d("code:" + code + "|msg:" + msg);
        // On code 10000, msg is handed to the captcha screen together with the account and the
        // "chpwd" purpose.
        if (code == 10000) {
            //进入填写验证码界面
            outer.fragment.callBackListener.onReplaceFragment(ChaptchaLoginFragment.newInstance(account, msg, "chpwd"), true);
        } else {
            // Any other code reveals the notice with the passport link or the no-recovery message.
            if (outer.fragment.agreementTextView != null) {
                outer.fragment.agreementTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFail(String msg) {
        dialog.dismissDialog();
        Log.d("msg:" + msg);
        //统计
        AnalysisUtils.getInstance("pg_forget1", "").trackCode(outer.fragment.mActivity, "code_send_modify", 1, "");
    }
}
