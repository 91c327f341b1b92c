/*
 * A link span that draws its text in a fixed grey without an underline. On click it only logs the
 * wrapped URL and does not open it.
 */
package com.dalvadex.common.util;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.dh.logsdk.log.Log;

final class UrlClickableSpan extends ClickableSpan {
    private final URLSpan urlSpan;

    UrlClickableSpan(URLSpan urlSpan) {
        this.urlSpan = urlSpan;
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // The superclass sets link color and underline first, and the two calls after it override
        // both.
        super.updateDrawState(ds);
        ds.setColor(Color.rgb(167, 167, 167));
        ds.setUnderlineText(false);
    }

    @Override
    public final void onClick(View widget) {
        Log.d("URL-click:" + this.urlSpan.getURL());
    }
}
