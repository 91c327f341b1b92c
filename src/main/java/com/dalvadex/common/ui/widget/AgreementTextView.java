/*
 * Shows an agreement line of HTML text beside a checkbox. Tapping the row or the text flips the
 * checkbox, while tapping a link inside the text reports that link's URL instead. setText turns
 * each HTML link into a clickable span that sets suppressToggle, so the text click that follows
 * the link tap is swallowed once rather than toggling the box. Checkbox changes go to the
 * MessageListener as success or failure. showDialog either reports success at once when the box is
 * already checked, or opens an AgreementDialog with the same HTML and color and writes its answer
 * back into the checkbox before the caller hears it.
 */
package com.dalvadex.common.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.widget.splash.PrivacyPolicyTipsDialog;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.common.listener.MessageListener;

public class AgreementTextView extends LinearLayout {
    /**
     * Link color override, where 0 means unset and the span keeps its fixed default color; a color
     * string that parses to 0, such as fully transparent black, also counts as unset.
     */
    int clickTextColor = 0;
    private Context context;
    private View view;
    private TextView textView;
    private CheckBox checkBox;
    /**
     * Last HTML passed to setText, reused as the dialog content in showDialog; null until setText
     * has run.
     */
    private String html;
    OnLinkClickedListener linkClickedListener;
    private View agreementLayout;
    /**
     * Set by a link tap and cleared by the next row or text click, so that single click does not
     * flip the checkbox.
     */
    boolean suppressToggle;
    private MessageListener messageListener;

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AgreementTextView(Context context) {
        super(context);
        initView(context);
    }

    public AgreementTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        this.context = context;
        // Inflated without a parent and then added with match-parent params, so the inflated
        // layout fills this view.
        view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutRes("dalvadex_view_agreement",context), null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(view, layoutParams);
        agreementLayout = view.findViewById(ResourceHelper.getIdRes("dalvadex_ql_ll_agreement",context));
        textView = view.findViewById(ResourceHelper.getIdRes("dalvadex_ql_tv_agreement",this.context));
        checkBox = view.findViewById(ResourceHelper.getIdRes("dalvadex_ql_cb",this.context));
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("check:"+isChecked);
                // Checked maps to onSuccess with code 0 and an empty message, and unchecked maps
                // to onFail. Calls to setChecked, including the one made after the dialog, land
                // here too.
                if (isChecked) {
                    if(messageListener!=null){
                        messageListener.onSuccess(0,"");
                    }
                } else {
                    if(messageListener!=null){
                        messageListener.onFail("");
                    }
                }
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link tap also reaches the TextView's own click after the span's onClick has
                // set the flag, so that one click is consumed here without toggling.
                if (suppressToggle) {
                    suppressToggle = false;
                    return;
                }
                checkBox.setChecked(!checkBox.isChecked());
            }
        };
        agreementLayout.setOnClickListener(onClickListener);
        textView.setOnClickListener(onClickListener);
    }

    /**
     * Hides the whole checkbox container; isChecked keeps reading the box's state while it is
     * gone.
     */
    public void hideCheckBox() {
        view.findViewById(ResourceHelper.getIdRes("dalvadex_ql_cb_ll",context)).setVisibility(View.GONE);
    }

    public void showCheckBox() {
        view.findViewById(ResourceHelper.getIdRes("dalvadex_ql_cb_ll",context)).setVisibility(View.VISIBLE);
    }

    public boolean isChecked() {
        Log.d("isChecked:" + checkBox.isChecked());
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * Parses the HTML and gives every link a ClickableSpan that reports its URL to
     * linkClickedListener, then enables link movement so the spans receive taps.
     */
    public void setText(String html, boolean isSetUnderline) {
        this.html = html;
        Spanned text = Html.fromHtml(html);
        final SpannableStringBuilder style = new SpannableStringBuilder(text);
        Log.d(style.toString());
        // Each new span takes the link's exact range and flags, so it covers the same characters,
        // and replaces the link's own span, which would open the URL itself.
        URLSpan[] spans = style.getSpans(0, text.length(), URLSpan.class);
        for (final URLSpan span : spans) {
            int start = style.getSpanStart(span);
            int end = style.getSpanEnd(span);
            int flags = style.getSpanFlags(span);
            style.removeSpan(span);
            ClickableSpan cs = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                   // Draws the default color first and replaces it with clickTextColor when one is
                   // set; underline is removed in both cases.
                   ds.setColor(Color.parseColor("#f68900"));
                    if (clickTextColor != 0) {
                        ds.setColor(clickTextColor);
                    }
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Marks the TextView click that follows this tap to be ignored, so opening a
                    // link leaves the checkbox as it was.
                    suppressToggle = true;
                    Log.d("URL-click:" + span.getURL());
                    if (linkClickedListener != null) {
                        linkClickedListener.onLinkClicked(span.getURL());
                    }

                }
            };
            style.setSpan(cs, start, end, flags);
        }
        textView.setText(style);
        // Without a link movement method the TextView never routes touches to the clickable spans,
        // and link taps would only toggle the box.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same as setText with underline set to true.
     */
    public void setText(String html) {
        setText(html, true);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. The new value
     * shows at the next redraw of the spans and in dialogs opened afterwards.
     */
    public void setClickTextColor(String color) {
        clickTextColor = Color.parseColor(color);
    }

    public void setTextColor(String color) {
        if (textView != null) {
            textView.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * The value is taken as sp, since TextView.setTextSize with one argument uses scaled pixels.
     */
    public void setTextSize(int spval) {
        if (textView != null) {
            textView.setTextSize(spval);
        }
    }

    /**
     * Opens the URL in a PrivacyPolicyTipsDialog on the given activity; the checkbox state is not
     * read or changed.
     */
    public void showPage(String url, Activity activity) {
        Log.d("agreement url:" + url);
        PrivacyPolicyTipsDialog.newInstance(url).showDialog(activity, "PrivacyPolicyTipsDialog");
    }

    /**
     * Runs the given view's click only after consent: at once if already checked, or when the
     * dialog reports checked. Otherwise it shows the warning toast from a string resource.
     */
    public void showDialog(final View view, final Activity activity) {
        showDialog(activity, new AgreementDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(final boolean isChecked) {
                if (isChecked) {
                    view.callOnClick();
                } else {
                    DHUIHelper.ShowToast(activity,   activity.getResources().getString(ResourceHelper.getStringRes("dalvadex_agreement_waring_str",activity)));
                }
            }
        });
    }

    /**
     * When already checked, the listener gets true synchronously and no dialog appears. Otherwise
     * the dialog takes the current color and HTML, so setText should have run first or the content
     * is null.
     */
    public void showDialog(final Activity activity, final AgreementDialog.OnButtonClickListener onButtonClickListener) {
        if (isChecked()) {
            if (onButtonClickListener != null) {
                onButtonClickListener.onButtonClick(true);
            }
        } else {
            final AgreementDialog dialog = new AgreementDialog();
            dialog.setColor(clickTextColor);
            dialog.setContent(html);
            dialog.setOnLinkClickListener(new AgreementDialog.OnLinkClickListener() {
                @Override
                public void onLinkClick(String url) {
                    if (linkClickedListener != null) {
                        linkClickedListener.onLinkClicked(url);
                    }
                }
            });
            dialog.setOnButtonClickListener(new AgreementDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(final boolean isChecked) {
                    // Writes the dialog's answer into the checkbox first, which also notifies the
                    // MessageListener, and only then calls the caller's listener.
                    setChecked(isChecked);
                    if (onButtonClickListener != null) {
                        onButtonClickListener.onButtonClick(isChecked);
                    }
                }
            });
            dialog.show(activity.getFragmentManager(), "AgreementDialog");
        }
    }

    @SuppressWarnings("unused")
    private CharSequence buildClickableText(String html, final boolean isSetUnderline) {
        Spanned text = Html.fromHtml(html);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        Log.d(style.toString());
        URLSpan[] spans = style.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            applyClickableSpan(style, span);
        }
        return style;
    }

    /**
     * Adds a ClickableSpan over the link's exact range and flags, with the same drawing and click
     * handling as setText; urlSpan itself is not removed here.
     */
    private void applyClickableSpan(SpannableStringBuilder builder, final URLSpan urlSpan) {
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flags = builder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#f68900"));
                if (clickTextColor != 0) {
                    ds.setColor(clickTextColor);
                }
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                suppressToggle = true;
                Log.d("URL-click:" + urlSpan.getURL());
                if (linkClickedListener != null) {
                    linkClickedListener.onLinkClicked(urlSpan.getURL());
                }

            }
        };
        builder.setSpan(clickableSpan, start, end, flags);
    }

    public void setOnLinkClickedListener(OnLinkClickedListener listener) {
        linkClickedListener = listener;
    }

    public void setMessageListener( MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public interface OnLinkClickedListener {
        void onLinkClicked(String url);
    }
}
