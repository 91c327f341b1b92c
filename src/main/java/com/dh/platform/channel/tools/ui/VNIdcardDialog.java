/*
 * Builds a form for a name and an ID number and, on submit, sends both trimmed through
 * LoginService.verifyIdCard with the current login's account id and token. The answer's resultCode
 * and resultInfo are mapped onto the listener's success or failure call, and HTTP failures pass
 * through with their error number and message. The listener is optional: without one, the request
 * still runs and the answer is dropped.
 */
package com.dh.platform.channel.tools.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.login.account.LoginService;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.entities.DHPlatformLoginResult;

import org.json.JSONObject;

/**
 * The ID check outside China: name and ID number, sent for the login's account
 * (LoginService.verifyIdCard). The listener hears code 1 when the server accepted them, else the
 * server's code and message as a failure.
 */
public class VNIdcardDialog extends BaseDialogFragment {
    private MessageListener messageListener;

    public static VNIdcardDialog newInstance(String title) {
        VNIdcardDialog dialog = new VNIdcardDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener can be set or replaced while a request runs, because the callbacks read the
     * field only when the answer arrives.
     */
    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(mActivity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(mActivity);
        name.setHint("姓名");
        name.setTag("vn_idcard_name");
        final EditText card = new EditText(mActivity);
        card.setHint("身份证号");
        card.setTag("vn_idcard_number");
        Button submit = new Button(mActivity);
        submit.setText("提交");
        submit.setTag("vn_idcard_submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(name.getText().toString().trim(), card.getText().toString().trim());
            }
        });
        form.addView(name);
        form.addView(card);
        form.addView(submit);
        return form;
    }

    private void submit(String name, String card) {
        DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        LoginService.getInstance().verifyIdCard(mActivity, name, card, String.valueOf(login.accountid), String.valueOf(login.token), new DHHttpCallBack<String>(mActivity) {
            @Override
            public void onSuccess(String result) {
                // super runs first in both callbacks, before any mapping or listener call.
                super.onSuccess(result);
                JSONObject json = com.dh.framework.utils.DHJsonUtils.fromJson(result);
                // A body that is not JSON gives code 0 and the raw text as info; a missing
                // resultCode also gives 0 through optInt.
                int code = json == null ? 0 : json.optInt("resultCode");
                String info = json == null ? String.valueOf(result) : json.optString("resultInfo");
                if (messageListener == null) {
                    return;
                }
                // Only 10000 counts as success, and it is reported as code 1. Example:
                // {"resultCode":10000,"resultInfo":"ok"} gives onSuccess(1, "ok"), and a body of
                // "oops" gives onFail(0, "oops").
                if (code == 10000) {
                    messageListener.onSuccess(1, info);
                } else {
                    messageListener.onFail(code, info);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (messageListener != null) {
                    messageListener.onFail(errorNo, strMsg);
                }
            }
        });
    }
}
