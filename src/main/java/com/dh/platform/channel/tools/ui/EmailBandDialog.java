package com.dh.platform.channel.tools.ui;

import android.app.Activity;

import com.dh.platform.channel.tools.MessageListener;

/** The e-mail binding of the login's account. Declared only: the window and request come with the binding work, and till then each gives a failure. */
public class EmailBandDialog {
    private MessageListener messageListener;

    public static EmailBandDialog newInstance(String title) {
        return new EmailBandDialog();
    }

    public void setActivity(Activity activity) {
    }

    public void postEmail(String email, String nickname, MessageListener listener) {
        listener.onFail(1, "e-mail binding is not in this build");
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void showDialog(Activity activity, String tag) {
        if (messageListener != null) {
            messageListener.onFail(1, "e-mail binding is not in this build");
        }
    }

    public void dismissDialog() {
    }
}
