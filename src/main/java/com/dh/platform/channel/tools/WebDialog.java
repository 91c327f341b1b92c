package com.dh.platform.channel.tools;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A full-screen page of the server (account deletion). The page reports by going to a URL with
 * action=result&code=N (and msg); that result goes to the listener, and the back key reports
 * (1, "cancel") as a failure.
 */
public class WebDialog extends Dialog {
    private final WebView webView;
    private MessageListener messageListener;

    public WebDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                return pageResult(target, messageListener);
            }
        });
        setContentView(webView);
        setCancelable(false);
        webView.loadUrl(url);
    }

    /** A result URL of a page goes to the listener; true when the URL was one. */
    public static boolean pageResult(String target, MessageListener listener) {
        Uri uri = Uri.parse(target);
        if (!uri.isHierarchical() || !"result".equals(uri.getQueryParameter("action"))) {
            return false;
        }
        if (listener != null) {
            String msg = uri.getQueryParameter("msg");
            try {
                listener.onSuccess(Integer.parseInt(String.valueOf(uri.getQueryParameter("code"))), msg == null ? "" : msg);
            } catch (NumberFormatException e) {
                listener.onFail(1, "bad result " + target);
            }
        }
        return true;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (messageListener != null) {
            messageListener.onFail(1, "cancel");
        } else {
            dismiss();
        }
    }
}
