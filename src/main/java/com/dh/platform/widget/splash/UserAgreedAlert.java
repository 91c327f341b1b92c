/*
 * Presents a non-cancelable agreement alert whose agree button hands control back to the splash
 * flow through PermissionsListener, while a back press asks whether to exit or resume. The
 * layout's agreement buttons open PrivacyPolicyTipsDialog with URLs read from a JSON source: a
 * saved "new_agreement" preference when one is present, otherwise the bundled asset file. The
 * country of the device locale is captured at construction and attached to each analytics event
 * logged for agree, refuse and resume.
 */
package com.dh.platform.widget.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ScreenUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAgreedAlert extends DialogFragment {

    private BaseSpashActivity.PermissionsListener permissionsListener;
    /**
     * Volatile guard so that onSuccess fires at most once, even if the agree button is tapped
     * again before the dialog goes away.
     */
    private volatile boolean agreed;
    /**
     * Country of the system locale, or the literal string "null" if reading it threw. It is used
     * only as the payload of the log events.
     */
    private String countryCode;

    /** The system's constructor when it restores the dialog; the launcher asks again. */
    public UserAgreedAlert() {
        this(null);
    }

    public UserAgreedAlert(BaseSpashActivity.PermissionsListener permissionsListener) {
        this.permissionsListener = permissionsListener;
        // Cancelling is disabled, so neither back nor an outside touch closes the dialog silently.
        // The back press goes to the exit prompt instead.
        this.setCancelable(false);
        try {
            Locale loc = Resources.getSystem().getConfiguration().locale;
            countryCode = loc.getCountry();
        } catch (Throwable t) {
            countryCode = "null";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the listener field across configuration changes, which a
        // recreated fragment would lose.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An anonymous Dialog subclass replaces the default back behaviour with a confirmation
        // prompt.
        return new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setTitle("Exit Game")
                        .setMessage("Do you really want to exit?")
                        .setNegativeButton("Exit Game", new DialogInterface.OnClickListener() {
                            // Exit closes the prompt and this alert, logs the refusal event, and
                            // then reports onFail.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dismiss();
                                DHLogger.d("111101::SDK_CLIENT_PRIVACY_REFUESE", "401", DHLogJson.Json().log(countryCode).toJson());
                                if (permissionsListener != null) {
                                    permissionsListener.onFail();
                                }
                            }
                        })
                        .setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                            // Resume closes only the prompt and leaves the agreement alert on
                            // screen.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DHLogger.d("111102::SDK_CLIENT_PRIVACY_RESUME", "401", DHLogJson.Json().log(countryCode).toJson());
                            }
                        }).create().show();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Activity activity = getActivity();
        View mView = inflater.inflate(DHResourceUtils.getLayout("dh_alert_user_agreed", activity), null, false);
        Window mWindow = dialog.getWindow();
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(DHResourceUtils.getDrawable("dh_dialog_bg", activity));
        mView.findViewById(DHResourceUtils.getId("dh_alert_btn_agreed", activity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert is dismissed before the guard is checked, so a repeated tap still
                // closes it but cannot report success twice.
                dismiss();
                if (agreed) {
                    return;
                }
                agreed = true;
                DHLogger.d("111100::SDK_CLIENT_PRIVACY_AGREE", "401", DHLogJson.Json().log(countryCode).toJson());
                if (permissionsListener != null) {
                    permissionsListener.onSuccess();
                }
            }
        });

        InputStream in = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                in = activity.getAssets().open("sdk_peimissions_config.json");
                byte[] buffer = new byte[256];
                // read returns -1 at the end of the stream, which ends the loop. Each chunk of up
                // to 256 bytes is copied into the in-memory buffer.
                for (int r; (r = in.read(buffer)) > 0; ) {
                    baos.write(buffer, 0, r);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            String asset = baos.toString("UTF-8");
            // A stored "new_agreement" string overrides the bundled file, which serves only as the
            // fallback default.
            asset = DHSPUtils.getInstance(activity).getString("new_agreement", asset);
            Log.d(asset);
            JSONObject json = new JSONObject(asset);
            // Only common.agreements is read. Entries whose key_id is dh_user_private or
            // dh_user_server wire up the view with that same resource name, and every other key_id
            // is ignored.
            JSONArray array = json.getJSONObject("common").getJSONArray("agreements");
            for (int i = 0, l = array.length(); i < l; i++) {
                JSONObject object = array.getJSONObject(i);
                String name = object.optString("key_id");
                switch (name) {
                    case "dh_user_private":
                    case "dh_user_server":
                        String url = object.getString("url");
                        Log.d("Button " + name + ": " + url);
                        mView.findViewById(DHResourceUtils.getId(name, activity)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PrivacyPolicyTipsDialog.newInstance(url).showDialog(getActivity(), "PrivacyPolicyTipsDialog");
                            }
                        });
                        break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Activity activity = getActivity();
        Window window = dialog.getWindow();

        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is 330 dp converted by ScreenUtil.dp2px, and the height follows the content.
        layoutParams.width = ScreenUtil.dp2px(activity, 330.0f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(layoutParams);
    }
}
