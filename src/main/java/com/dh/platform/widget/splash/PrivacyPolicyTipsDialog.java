/*
 * Stores the page URL in the fragment's argument bundle under "url" and builds its view in code.
 * The view is a white FrameLayout filled by a WebView with a plain WebViewClient, plus an "X"
 * button in the top end corner that dismisses the dialog. getUrl reads the URL back when the view
 * is created, and the URL is loaded only if present.
 */
package com.dh.platform.widget.splash;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalvadex.common.base.BaseDialogFragment;

/**
 * Shows an agreement or policy page (its URL) in a web view over the current window, with a close
 * button.
 */
public class PrivacyPolicyTipsDialog extends BaseDialogFragment {
    private static final String KEY_URL = "url";

    public static PrivacyPolicyTipsDialog newInstance(String url) {
        PrivacyPolicyTipsDialog dialog = new PrivacyPolicyTipsDialog();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        // The fragment framework keeps arguments, unlike plain fields, when it recreates the
        // fragment, so the URL survives recreation.
        dialog.setArguments(args);
        return dialog;
    }

    public String getUrl() {
        // Null when the fragment was made without arguments, for example by its no-argument
        // constructor instead of newInstance.
        return getArguments() == null ? null : getArguments().getString(KEY_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(mActivity);
        root.setBackgroundColor(Color.WHITE);
        WebView webView = new WebView(mActivity);
        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(mActivity);
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // Added after the WebView, so the FrameLayout draws the button on top of the page.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        String url = getUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
        return root;
    }
}
