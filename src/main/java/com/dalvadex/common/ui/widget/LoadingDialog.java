/*
 * Shows and hides a small loading dialog that the user cannot cancel, running all dialog work on
 * the main thread. It uses the Activity's runOnUiThread when the context is an Activity, and
 * otherwise the framework's main-loop handler. The constructor queues creation before any later
 * show or dismiss is queued, and show and dismiss are skipped once the weakly held context is
 * gone.
 */
package com.dalvadex.common.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

import java.lang.ref.WeakReference;

public class LoadingDialog {
    /**
     * Held weakly so the loader does not keep the Context alive.
     */
    private WeakReference<Context> contextRef;
    private View dialogView;
    private AlertDialog alertDialog = null;
    private ProgressBar progressBar;

    public LoadingDialog(final Context context) {
        contextRef = new WeakReference<Context>(context);
        if(context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createDialog(context);
                }
            });
        }else{
            DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    createDialog(context);
                }
            });
        }
    }

    public Context getContext() {
        return contextRef.get();
    }

    private void createDialog(final Context context) {
        if (context == null) {
            return;
        }
        // The inflated view is attached only in showDialogNow, after show, because AlertDialog
        // installs its own layout while showing and would replace an earlier content view.
        dialogView = LayoutInflater.from(context).inflate(DHResourceUtils.getLayout("dalvadex_dialog_loading", context), null);
         alertDialog = new AlertDialog.Builder(context).create();
        // Neither back presses nor outside taps close it; only dismissDialog does.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    public void showDialog() {
        final Context context = contextRef.get();
        if (context != null) {
            if(context instanceof Activity) {
                Log.i("runOnUiThreadShow");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogNow();
                    }
                });
            }else{
                Log.i("handlerShow");
                DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialogNow();
                    }
                });
            }
        }
    }

    private void showDialogNow(){
        // Null while creation has not yet run or when a null context was given; in that case the
        // show does nothing.
        if(alertDialog != null) {
            alertDialog.show();
            alertDialog.setContentView(dialogView);
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
            // Sizes the window to 80 dp square; at density 2.0 that is (int)(80 * 2.0 + 0.5) = 160
            // px per side.
            params.width = dip2px(contextRef.get(),80);
            params.height = dip2px(contextRef.get(),80);
            alertDialog.getWindow().setAttributes(params);
        }
    }

    public void dismissDialog() {
        final Context context = contextRef.get();
        if (context != null) {
            if(context instanceof Activity) {
                Log.i("runOnUiThreadDismiss");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogNow();
                    }
                });
            }else{
                Log.i("handlerDismiss");
                DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogNow();
                    }
                });
            }
        }
    }

    private void dismissDialogNow(){
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
