/* Stand-in for the Gravity Engine SDK's start callback (an attribution service, not rebuilt). */
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onSuccess(JSONObject responseJson, JSONObject initializeBody);

    void onFailed(String errorMessage, JSONObject initializeBody);
}
