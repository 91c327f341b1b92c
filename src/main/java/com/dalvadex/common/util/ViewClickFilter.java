/*
 * Debounces taps using one process-wide record of the last view id and tap time, shared by every
 * caller.
 */
package com.dalvadex.common.util;

import android.view.View;

public final class ViewClickFilter {
    private static volatile long lastClickTime = 0L;
    private static volatile int lastViewId = 0;

    public static boolean isFastClick(View v) {
        long lastClick = lastClickTime;
        long now = System.currentTimeMillis();
        // A null view is treated as id 0, so it shares a slot with any view whose id is 0.
        int viewId = v == null ? 0 : v.getId();

        // For the same id, a tap under 1500 ms after the previous one counts as fast; taps at t
        // and t+1200 give true. The time updates either way, so taps every 1000 ms keep returning
        // true.
        if (viewId == lastViewId) {
            lastClickTime = now;
            return now - lastClick < 1500L;
        } else {
            lastViewId = viewId;
            lastClickTime = now;
            return false;
        }
    }

    // The interval argument is ignored; the fixed 1500 ms window applies.
    private static boolean isRepeatedClick(View v, long interval) {
        long lastClick = lastClickTime;
        long now = System.currentTimeMillis();
        int viewId = v == null ? 0 : v.getId();

        if (viewId == lastViewId) {
            lastClickTime = now;
            return now - lastClick < 1500L;
        } else {
            lastViewId = viewId;
            lastClickTime = now;
            return false;
        }
    }
}
