/*
 * Provides UI helpers: toasts posted to the main-looper handler, a default text for network
 * errors, and view lookup by resource name through DHResourceUtils.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dh.framework.DHFramework;

public final class DHUIHelper {
    private DHUIHelper() {
    }

    /** Shows a short toast; safe from any thread. */
    public static void ShowToast(final Context context, final String msg) {
        // A null context or message shows nothing and posts nothing.
        if (context == null || msg == null) {
            return;
        }
        DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showConnectionFailed(Context context, String msg) {
        // A null or empty message is replaced by "network error".
        ShowToast(context, DHTextUtils.isEmpty(msg) ? "network error" : msg);
    }

    public static View findViewById(View root, String idName, Context context) {
        // The id is resolved from its name at run time, so it must be declared under exactly that
        // name.
        return root.findViewById(DHResourceUtils.getId(idName, context));
    }
}
