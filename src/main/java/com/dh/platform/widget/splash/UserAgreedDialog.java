/*
 * Chains two dialogs. NoticeDialog reports back through onSuccess or onFail; only code 0 maps to
 * (30, "ok") directly, and onFail maps to 31 with NoticeDialog's own message. ReconfirmDialog is
 * handed the caller's listener itself, so it answers the caller directly.
 */
package com.dh.platform.widget.splash;

import android.app.Activity;

/**
 * The consent asked in mainland China: the notice (NoticeDialog); agreeing answers (30, "ok"),
 * refusing asks again (ReconfirmDialog), whose answer is (30, "ok") or (31, "fail").
 */
public class UserAgreedDialog {
    public interface MessageListener {
        void onBack(int code, String msg);
    }

    public static void show(final Activity activity, final MessageListener listener) {
        NoticeDialog notice = NoticeDialog.newInstance("", "");
        notice.setMessageListener(new NoticeDialog.MessageListener() {
            @Override
            public void onSuccess(int code, String msg) {
                // Code 0 is taken as agreement; every other success code, not only a refusal,
                // leads to the reconfirmation.
                if (code == 0) {
                    listener.onBack(30, "ok");
                    return;
                }
                ReconfirmDialog reconfirm = ReconfirmDialog.newInstance("", "");
                // Passing the same listener on means the second dialog's answer reaches the caller
                // without returning here.
                reconfirm.setMessageListener(listener);
                reconfirm.showDialog(activity, "ReconfirmDialog");
            }

            @Override
            public void onFail(String msg) {
                listener.onBack(31, msg);
            }
        });
        notice.showDialog(activity, "NoticeDialog");
    }
}
