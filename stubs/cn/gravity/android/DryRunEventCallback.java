/* Stand-in for the Gravity Engine SDK's attribution dry-run callback (an attribution service, not rebuilt). */
package cn.gravity.android;

import org.json.JSONObject;

public interface DryRunEventCallback {
    void onEmpty();

    void onFailed(String message);

    void onTrackPay(String advertiser, int currencyAmount, String traceId, JSONObject properties);

    void onTrackKeyActive(String advertiser, String traceId, JSONObject properties);
}
