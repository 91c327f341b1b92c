/*
 * Sends an e-mail address and a nickname for the logged-in account to the bind endpoint, then
 * passes the server's answer to a MessageListener. postEmail can be used without showing the
 * fragment, provided setActivity has supplied an activity. The form calls it with the typed
 * address, an empty nickname and the listener from setMessageListener. The login result is read at
 * call time, so the post carries whoever is logged in when it is sent.
 */
package com.dh.platform.channel.tools.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The e-mail of the login's account: posted at once (postEmail), or asked in a window
 * (showDialog). The server (URL table "bindEmailUrl") answers code 1 when it stored the address.
 */
public class EmailBandDialog extends BaseDialogFragment {
    private MessageListener messageListener;

    public static EmailBandDialog newInstance(String title) {
        EmailBandDialog dialog = new EmailBandDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Supplies mActivity, which postEmail uses for the HTTP call and the URL lookup and
     * onCreateView uses to build views; set it before either runs.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    /**
     * email and nickname must not be null, because ConcurrentHashMap rejects null values and put
     * throws before any request is made. A null accountid or token is sent as the text "null" by
     * String.valueOf.
     */
    public void postEmail(String email, String nickname, final MessageListener listener) {
        DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("appid", CacheManager.getString("dh_appId"));
        params.put("userid", String.valueOf(login.accountid));
        params.put("token", String.valueOf(login.token));
        params.put("email", email);
        params.put("nickname", nickname);
        DHHttpUtils.post(mActivity, DHUrl.queryUrl(mActivity, "bindEmailUrl", null), params, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject answer = DHJsonUtils.fromJson(result);
                if (answer == null) {
                    listener.onFail(0, "bad answer: " + result);
                } else {
                    // Any parsed answer counts as success here, whatever its code, so the listener
                    // must check for 1 itself. A body that is not JSON goes to onFail with code 0.
                    listener.onSuccess(answer.optInt("code"), answer.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                listener.onFail(errorNo, strMsg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(mActivity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(mActivity);
        email.setHint("邮箱地址");
        email.setTag("email_address");
        Button send = new Button(mActivity);
        send.setText("提交");
        send.setTag("email_submit");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before submit is pressed, because postEmail calls it
                // without a null check. trim drops surrounding spaces, and an empty field is still
                // sent.
                postEmail(email.getText().toString().trim(), "", messageListener);
            }
        });
        form.addView(email);
        form.addView(send);
        return form;
    }
}
