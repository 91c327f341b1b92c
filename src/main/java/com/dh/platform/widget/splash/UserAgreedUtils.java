package com.dh.platform.widget.splash;

import android.app.Activity;

import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The agreements (user agreement, privacy policy, children's privacy policy, in that order) of
 * the asset sdk_peimissions_config.json, or of the "new_agreement" JSON the SDK stored: their
 * links for the login pages' texts, and the dialogs that show them.
 */
public final class UserAgreedUtils {
    private final Activity activity;

    private UserAgreedUtils(Activity activity) {
        this.activity = activity;
    }

    public static UserAgreedUtils getInstance(Activity activity) {
        return new UserAgreedUtils(activity);
    }

    /** The agreement as an HTML link, <a href="url">《name》</a>; "" when there is no such entry. */
    public String getLinkSpanHtmlByIndex(int index) {
        JSONObject agreement = agreements().optJSONObject(index);
        if (agreement == null) {
            return "";
        }
        return "<a href=\"" + agreement.optString("url") + "\">《" + agreement.optString("name") + "》</a>";
    }

    public void showLinkDialogByIndex(int index) {
        JSONObject agreement = agreements().optJSONObject(index);
        if (agreement != null) {
            PrivacyPolicyTipsDialog.newInstance(agreement.optString("url")).showDialog(activity, "PrivacyPolicyTipsDialog");
        }
    }

    public void showLinkDialogByKey(String key) {
        JSONArray array = agreements();
        for (int i = 0; i < array.length(); i++) {
            if (key != null && key.equals(array.optJSONObject(i).optString("key_id"))) {
                showLinkDialogByIndex(i);
                return;
            }
        }
    }

    private JSONArray agreements() {
        try {
            String json = DHSPUtils.getInstance(activity).getString("new_agreement", "");
            if (json.isEmpty()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = activity.getAssets().open("sdk_peimissions_config.json")) {
                    byte[] buffer = new byte[1024];
                    for (int r; (r = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, r);
                    }
                }
                json = out.toString("UTF-8");
            }
            return new JSONObject(json).getJSONObject("common").getJSONArray("agreements");
        } catch (Exception e) {
            Log.e("agreements: " + e);
            return new JSONArray();
        }
    }
}
