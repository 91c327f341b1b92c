/*
 * Turns an HTML string into styled text in which each link gets a UrlClickableSpan laid over the
 * same range with the same flags. Html.fromHtml creates the URLSpans, and copying into a
 * SpannableStringBuilder makes the text mutable so new spans can be added.
 */
package com.dalvadex.common.util;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.dh.logsdk.log.Log;

public final class HtmlLinkHelper {
    private static CharSequence toClickableHtml(String html) {
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        Log.d(spannableStringBuilder.toString());
        URLSpan[] spans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);

        for (URLSpan span : spans) {
            Log.d(span.toString());
            applyClickableSpan(spannableStringBuilder, span);
        }

        return spannableStringBuilder;
    }

    private static void applyClickableSpan(SpannableStringBuilder builder, URLSpan span) {
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int flags = builder.getSpanFlags(span);
        // The original URLSpan stays attached; the new span only shares its start, end and flags.
        builder.setSpan(new UrlClickableSpan(span), start, end, flags);
    }
}
