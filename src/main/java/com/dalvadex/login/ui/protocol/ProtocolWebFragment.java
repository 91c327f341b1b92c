/*
 * Made through newInstance, which stores title and url as arguments; onCreate copies them into
 * fields and onCreateView builds the title bar, close control and web view from them. Both finish
 * paths cast the host activity to ProtocolWebActivity, so the fragment must live in that activity.
 */
package com.dalvadex.login.ui.protocol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.util.ResourceHelper;
import com.dh.platform.channel.dhofficialpay.DHPaySDKHelper;

/**
 * An agreement (or other) page: the url in a web view under its title. The close control finishes
 * the window, which the back key does not. On a pay page, the page's return or cancel address and
 * the close control end the pay (DHPaySDKHelper).
 */
public class ProtocolWebFragment extends BaseFragment {
    /**
     * Read from the arguments in onCreate; null when the key was not set, and then shown as an
     * empty title.
     */
    private String title;
    private String url;

    public static ProtocolWebFragment newInstance(String title, String url) {
        ProtocolWebFragment fragment = new ProtocolWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        url = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_protocol_web_fragment", mActivity), container, false);
        ((TextView) view.findViewById(ResourceHelper.getIdRes("dalvadex_protocol_title", mActivity))).setText(title == null ? "" : title);
        // The pay helper is told first and the window finishes after, in that order even for pages
        // that are not pay pages.
        view.findViewById(ResourceHelper.getIdRes("dalvadex_protocol_close", mActivity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DHPaySDKHelper.getInstance().onPageClosed();
                ((ProtocolWebActivity) mActivity).onFinish();
            }
        });
        WebView webView = view.findViewById(ResourceHelper.getIdRes("dalvadex_protocol_webview", mActivity));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                if (DHPaySDKHelper.getInstance().onPageUrl(mActivity, target)) {
                    ((ProtocolWebActivity) mActivity).onFinish();
                    return true;
                }
                return false;
            }
        });
        // A null url leaves the web view empty.
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }
}
