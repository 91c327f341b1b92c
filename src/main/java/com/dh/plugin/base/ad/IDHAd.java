package com.dh.plugin.base.ad;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

/**
 * An ad channel: whether a placement has an ad ready, answered (REQ_AD_READY, 0|1), and playing
 * it, answered (REQ_AD_PLAYED, 0|1).
 */
public interface IDHAd {
    void couldPlayAd(Activity activity, String placementId, int adType, IDHSDKCallback callback);

    void playAd(Activity activity, String placementId, int adType, IDHSDKCallback callback);
}
