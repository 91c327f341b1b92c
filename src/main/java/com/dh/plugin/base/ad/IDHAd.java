package com.dh.plugin.base.ad;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

/**
 * An ad channel: whether a placement has an ad ready, answered (25, 0|1), and playing it,
 * answered (5, 0|1).
 */
public interface IDHAd {
    void couldPlayAd(Activity activity, String placementId, int adType, IDHSDKCallback callback);

    void playAd(Activity activity, String placementId, int adType, IDHSDKCallback callback);
}
