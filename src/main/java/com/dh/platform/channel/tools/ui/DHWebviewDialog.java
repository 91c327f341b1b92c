/*
 * Shows a URL in a WebView inside a full-screen translucent dialog, with an optional button bar,
 * and returns the dialog so the caller can dismiss it. Every link the page follows passes through
 * WebDialog.pageResult with the bean's listener, which decides whether the WebView loads it. The
 * bar buttons act on the same WebView and dialog that the method created.
 */
package com.dh.platform.channel.tools.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dh.platform.channel.tools.ShowWebViewBean;
import com.dh.platform.channel.tools.WebDialog;

/**
 * A server page in a full-screen dialog, with the bottom bar the bean asks for (back/forward,
 * refresh, close). The X5 core is a renderer this build does not carry, so both kinds show in the
 * system WebView. The page reports as WebDialog's pages do (action=result&code=N).
 */
public final class DHWebviewDialog {
    /**
     * Only the static show is used; no instances are made.
     */
    private DHWebviewDialog() {
    }

    public static Dialog show(Activity activity, final ShowWebViewBean bean) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Returning true from shouldOverrideUrlLoading stops the WebView from loading the target.
        // When pageResult returns true the current page stays; when it returns false the link
        // loads as usual.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                return WebDialog.pageResult(target, bean.getListener());
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes the page fill all the height above the bar, or the whole
        // dialog when no bar is added.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (bean.isNeedBottomBar()) {
            LinearLayout bar = new LinearLayout(activity);
            // Back and forward are added together as a pair. The canGoBack and canGoForward checks
            // make a press with no history do nothing.
            if (bean.isShowBackForwardBtn()) {
                bar.addView(button(activity, "后退", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                }));
                bar.addView(button(activity, "前进", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.canGoForward()) {
                            webView.goForward();
                        }
                    }
                }));
            }
            if (bean.isShowRefreshBtn()) {
                bar.addView(button(activity, "刷新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.reload();
                    }
                }));
            }
            // The close button exists only inside the bar. Without isNeedBottomBar the dialog has
            // no close control of its own and relies on the back key, since cancelable is not
            // turned off here.
            bar.addView(button(activity, "关闭", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }));
            root.addView(bar);
        }
        dialog.setContentView(root);
        // Loading starts before show, so the first request is already under way when the dialog
        // appears.
        webView.loadUrl(bean.getUrl());
        dialog.show();
        return dialog;
    }

    private static Button button(Activity activity, String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
