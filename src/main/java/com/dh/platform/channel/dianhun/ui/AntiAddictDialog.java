/*
 * Shows a server page in a dialog and reports its outcome to a callback under the request code the
 * caller chose. The web view hands each navigation to WebDialog.pageResult, which decides whether
 * it is a result URL. Every answer, including the one from dismissal, passes through one guard, so
 * the callback hears at most one result.
 */
package com.dh.platform.channel.dianhun.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dh.callback.IDHSDKCallback;
import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.channel.tools.WebDialog;

/**
 * The real-name page of the server (antiAddictUrl) in a dialog. The page's result
 * (action=result&code=N) is answered (requestCode, 0, msg) for code 0 and (requestCode, 1, msg)
 * otherwise; closing the dialog answers (requestCode, 1, "cancel").
 */
public class AntiAddictDialog extends BaseDialogFragment {
    /**
     * Set through setDALVADEXCallback; while it is null, answers are dropped.
     */
    private IDHSDKCallback callback;
    private int requestCode;
    /**
     * Guards the single answer, because a page result is followed by dismissDialog and then by the
     * "cancel" from onDismiss.
     */
    private boolean answered;

    public static AntiAddictDialog newInstance_2(String url) {
        AntiAddictDialog dialog = new AntiAddictDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        return dialog;
    }

    public void setDALVADEXCallback(int requestCode, IDHSDKCallback callback) {
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                // Returning true keeps the web view from loading the result URL; any other URL
                // loads as usual.
                return WebDialog.pageResult(target, new MessageListener() {
                    @Override
                    public void onSuccess(int code, String msg) {
                        answer(code == 0 ? 0 : 1, msg);
                        dismissDialog();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        answer(1, msg);
                        dismissDialog();
                    }
                });
            }
        });
        // The URL comes from the arguments newInstance_2 sets; a dialog made another way has no
        // arguments here.
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the dialog closes after a page result, the answered flag turns this into a no-op.
        answer(1, "cancel");
    }

    private void answer(int result, String msg) {
        if (!answered && callback != null) {
            answered = true;
            callback.onDALVADEXResult(requestCode, result, msg);
        }
    }
}
