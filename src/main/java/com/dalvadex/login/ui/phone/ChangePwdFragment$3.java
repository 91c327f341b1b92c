package com.dalvadex.login.ui.phone;

import com.dh.framework.utils.DHUIHelper;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.MessageListener;

/**
 * Callback for checkSecurity. account is the trimmed entry from the tap.
 */
class ChangePwdFragment$3 implements MessageListener {
    ChangePwdFragment fragment;
    private final String account;

    ChangePwdFragment$3(ChangePwdFragment fragment, String account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void onSuccess(int code, String msg) {
        // The loading dialog appears only after the prepare step succeeds. ChangePwdFragment$3$1
        // dismisses it on either result.
        LoadingDialog dialog = new LoadingDialog(fragment.mActivity);
        dialog.showDialog();
        LoginService.getInstance().sendPhoneCode(fragment.mContext, account, "chpwd", new ChangePwdFragment$3$1(this, dialog, account));
    }

    @Override
    public void onFail(String msg) {
        // When the prepare step fails, the server message is shown and no code is sent.
        DHUIHelper.ShowToast(fragment.mContext, msg);
    }
}
