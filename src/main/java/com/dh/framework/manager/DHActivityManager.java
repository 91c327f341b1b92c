/*
 * Keeps a static list of lifecycle listeners and sends the host Activity's onActivityResult to all
 * of them in registration order. Register and unRegister lock the class. Dispatch copies the list
 * under the same lock and calls the listeners outside it, so a listener can register or unregister
 * during dispatch without disturbing the loop; the change takes effect from the next dispatch.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the host Activity's events to the parts (such as dialogs) that registered for them.
 */
public final class DHActivityManager {
    private static final List<ActivityLifeCycle> LISTENERS = new ArrayList<>();

    private DHActivityManager() {
    }

    public static synchronized void register(Activity activity, ActivityLifeCycle lifeCycle) {
        // Null or already listed listeners are skipped, so each listener is called at most once
        // per dispatch.
        if (lifeCycle != null && !LISTENERS.contains(lifeCycle)) {
            LISTENERS.add(lifeCycle);
        }
    }

    public static synchronized void unRegister(Activity activity, ActivityLifeCycle lifeCycle) {
        LISTENERS.remove(lifeCycle);
    }

    /** Called by the host Activity from its own onActivityResult. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        List<ActivityLifeCycle> copy;
        synchronized (DHActivityManager.class) {
            copy = new ArrayList<>(LISTENERS);
        }
        for (ActivityLifeCycle lifeCycle : copy) {
            lifeCycle.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Of these callbacks, this class itself dispatches only onActivityResult.
     */
    public interface ActivityLifeCycle {
        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onRestart(Activity activity);

        void onDestroy(Activity activity);

        void onBackPressed(Activity activity);

        void onConfigurationChanged(Configuration newConfig);

        void onNewIntent(Activity activity, Intent intent);

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
