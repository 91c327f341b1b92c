/*
 * Click handler that opens a fixed URL in the SDK web dialog. It first unwraps the view's context
 * down to the Activity the dialog needs, and does nothing when no Activity is found.
 */
package com.dalvadex.widget.vip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.dh.platform.channel.tools.ShowWebViewBean;
import com.dh.platform.channel.tools.ui.DHWebviewDialog;

/** A VIP link: a click opens its URL in the SDK's web window. */
public class VipURL implements View.OnClickListener {
    private final String url;

    public VipURL(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // A view's context can be a wrapper, such as a themed ContextWrapper. Unwrapping stops at
        // the first Activity or the first context that is not a wrapper.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            DHWebviewDialog.show((Activity) context, new ShowWebViewBean.ShowWebviewBeanBuilder(url, true, false).build());
        }
    }
}
