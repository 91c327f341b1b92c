/*
 * A non-cancelable agreement dialog that shows a title and HTML content, turns the content's links
 * into colored clickable spans that report their URL, and closes from an agree or a cancel button
 * after reporting which one was tapped. Title, content, color and listeners are read when the view
 * is created, so the setters have to be called before the dialog is shown. onStart centres the
 * window with a fixed width of 330 dp and a height that wraps its content.
 */
package com.dalvadex.common.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.utils.ScreenUtil;

public class AgreementDialog extends DialogFragment {

    private OnLinkClickListener linkListener;
    private OnButtonClickListener buttonListener;
    private String title, content;
    /**
     * Zero means no color set; the link spans then use the orange #f68900.
     */
    private int textColor;

    public AgreementDialog() {
        // Back and taps outside do not close the dialog; only the two buttons do.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so the fields set by callers stay in place after
        // rotation.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Activity activity = getActivity();

        View view = inflater.inflate(DHResourceUtils.getLayout("dalvadex_dialog_agreement", activity), null, false);
        Window window = dialog.getWindow();
        // The feature request has to come before the dialog gets its content, and that happens
        // only after onCreateView returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        window.setBackgroundDrawableResource(DHResourceUtils.getDrawable("dalvadex_dialog_bg", activity));

        if (title != null) {
            TextView titleView = view.findViewById(DHResourceUtils.getId("dalvadex_tv_agreement_title", activity));
            titleView.setText(title);
        }

        if (content != null) {
            TextView contentView = view.findViewById(DHResourceUtils.getId("dalvadex_tv_agreement_content", activity));
            // Turns the HTML into styled text whose links are URLSpans.
            Spanned spanned = Html.fromHtml(content);
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(spanned);
            // Each URLSpan from the HTML is replaced by a ClickableSpan over the same range with
            // the same flags, so a tap reaches the link listener.
            final URLSpan[] urls = spannableBuilder.getSpans(0, spanned.length(), URLSpan.class);
            for (final URLSpan urlSpan : urls) {
                int start = spannableBuilder.getSpanStart(urlSpan);
                int end = spannableBuilder.getSpanEnd(urlSpan);
                int flag = spannableBuilder.getSpanFlags(urlSpan);
                spannableBuilder.removeSpan(urlSpan);
                spannableBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The span's color follows textColor at draw time; a custom color replaces
                        // the default orange, and underlines are switched off in both cases.
                        if (textColor != 0) {
                            ds.setColor(textColor);
                        } else {
                            ds.setColor(Color.parseColor("#f68900"));

                        }
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        if (linkListener != null) {
                            // The link's raw href goes to the listener; with no listener a tap
                            // does nothing.
                            linkListener.onLinkClick(urlSpan.getURL());
                        }
                    }
                }, start, end, flag);
            }
            contentView.setText(spannableBuilder);
            // Without a link movement method, taps on the clickable spans would not be delivered.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        String[] buttons = new String[]{"dalvadex_agreement_btn_agree", "dalvadex_agreement_btn_cancel"};
        for (int i = 0; i < buttons.length; i++) {
            String id = buttons[i];
            // The agree flag comes from the id suffix. It is true only for
            // dalvadex_agreement_btn_agree.
            final boolean agree = id.endsWith("_agree");
            view.findViewById(DHResourceUtils.getId(id, activity)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onButtonClick(agree);
                    }
                    // Dismissed after the callback, whether or not a listener is set.
                    dismiss();
                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Activity activity = getActivity();

        Window window = dialog.getWindow();

        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = window.getAttributes();

        // A fixed width in dp, so the dialog has the same physical width on any screen density.
        int width = ScreenUtil.dp2px(activity, 330.0F);


        lp.width = width;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        window.setAttributes(lp);


    }


    public void setColor(int color) {
        this.textColor = color;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read.
     */
    public void setColor(String color) {
        this.textColor = Color.parseColor(color);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {

        if (content != null) {
            // When the marker word appears after the start, everything up to and including it is
            // replaced by a fixed prompt and a line break. For example, a marker at index 4 keeps
            // content.substring(6), because the word is two characters long. If the marker is at
            // index 0 or absent, the text is kept as given.
            int i = content.indexOf("同意");
            if (i > 0) {
                content = "请您在下一步前阅读并同意" + "<br/>" + content.substring(i + 2);
            }
        }
        this.content = content;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.linkListener = listener;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonListener = listener;
    }

    /**
     * Receives the href of a tapped link in the content.
     */
    public interface OnLinkClickListener {
        public void onLinkClick(String link);

    }

    /**
     * Receives true for the agree button and false for the cancel button.
     */
    public interface OnButtonClickListener {
        public void onButtonClick(boolean isAgree);
    }
}
