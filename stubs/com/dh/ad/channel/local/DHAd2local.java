/*
 * Stand-in for an ad network's channel plug-in (an ad service, not rebuilt): a placement has an ad
 * only once load (a test's own call) gives it one; playing an ad plays it to the end and uses it
 * up, and is recorded in PLAYED.
 */
package com.dh.ad.channel.local;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.ad.IDHAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DHAd2local implements IDHAd {
    private static final DHAd2local INSTANCE = new DHAd2local();
    /** The placements played, oldest first. */
    public static final List<String> PLAYED = new ArrayList<>();
    private final Map<String, Integer> loaded = new HashMap<>();

    private DHAd2local() {
    }

    public static DHAd2local getInstance() {
        return INSTANCE;
    }

    /** One more ad is ready for the placement. */
    public synchronized void load(String placementId) {
        loaded.merge(placementId, 1, Integer::sum);
    }

    @Override
    public synchronized void couldPlayAd(Activity activity, String placementId, int adType, IDHSDKCallback callback) {
        if (loaded.getOrDefault(placementId, 0) > 0) {
            callback.onDALVADEXResult(25, 0, placementId);
        } else {
            callback.onDALVADEXResult(25, 1, "no fill");
        }
    }

    @Override
    public synchronized void playAd(Activity activity, String placementId, int adType, IDHSDKCallback callback) {
        int ads = loaded.getOrDefault(placementId, 0);
        if (ads == 0) {
            callback.onDALVADEXResult(5, 1, "no fill");
            return;
        }
        loaded.put(placementId, ads - 1);
        PLAYED.add(placementId);
        callback.onDALVADEXResult(5, 0, placementId);
    }
}
