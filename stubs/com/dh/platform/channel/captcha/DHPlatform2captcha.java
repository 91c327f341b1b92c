/*
 * Stand-in for the captcha plug-in (a captcha service, not rebuilt): "validate" shows a dialog
 * with a random code, a field and a button; the right code answers (99, 0, ticket), a wrong one or
 * closing the dialog (99, 1, msg).
 */
package com.dh.platform.channel.captcha;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

public final class DHPlatform2captcha extends IDHPlatformUnion {
    private static final DHPlatform2captcha INSTANCE = new DHPlatform2captcha();
    private final SecureRandom random = new SecureRandom();

    private DHPlatform2captcha() {
    }

    public static DHPlatform2captcha getInstance() {
        return INSTANCE;
    }

    @Override
    public void execExtended(Activity activity, String paramJson, final IDHSDKCallback callback) {
        JSONObject json = com.dh.framework.utils.DHJsonUtils.fromJson(paramJson);
        if (json == null || !"validate".equals(json.optString("event_type"))) {
            super.execExtended(activity, paramJson, callback);
            return;
        }
        final String code = String.format("%04d", random.nextInt(10000));
        final Dialog dialog = new Dialog(activity);
        final boolean[] answered = {false};
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView shown = new TextView(activity);
        shown.setText(code);
        shown.setTag("captcha_code");
        final EditText input = new EditText(activity);
        input.setTag("captcha_input");
        Button submit = new Button(activity);
        submit.setText("确定");
        submit.setTag("captcha_submit");
        layout.addView(shown);
        layout.addView(input);
        layout.addView(submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered[0] = true;
                dialog.dismiss();
                if (code.equals(input.getText().toString().trim())) {
                    answer(callback, 99, 0, UUID.randomUUID().toString());
                } else {
                    answer(callback, 99, 1, "wrong captcha");
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!answered[0]) {
                    answered[0] = true;
                    answer(callback, 99, 1, "cancel");
                }
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }
}
