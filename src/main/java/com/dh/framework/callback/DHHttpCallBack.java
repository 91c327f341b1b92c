package com.dh.framework.callback;

import android.content.Context;

import com.dh.framework.widget.DHLoadingDialog;

/**
 * The result of an HTTP request, delivered on the main thread. Built with (context, true), its
 * onStart shows a loading dialog, which super.onSuccess and super.onFailure dismiss.
 */
public class DHHttpCallBack<T> {
    private final Context context;
    private final boolean showDialog;
    private DHLoadingDialog loadingDialog;

    public DHHttpCallBack() {
        this(null, false);
    }

    public DHHttpCallBack(Context context) {
        this(context, false);
    }

    public DHHttpCallBack(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
    }

    public void onStart() {
        if (showDialog && context != null && loadingDialog == null) {
            loadingDialog = new DHLoadingDialog(context);
            loadingDialog.showDialog();
        }
    }

    public void onSuccess(T t) {
        dismiss();
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
        dismiss();
    }

    private void dismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }
}
