/*
 * A compound account and password input that inflates a layout holding an EditText and a toggle
 * button and wires them in init, which every constructor calls. Typed or pasted text goes through
 * a character filter and a length filter; the toggle swaps between masked and plain text, a
 * right-hand drawable clears the field, and every text change is passed on to an optional
 * listener. getText hands back the trimmed value.
 */
package com.dalvadex.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dh.logsdk.log.Log;
import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;
import com.dalvadex.common.util.DrawableTouchHelper;
import com.dalvadex.common.util.ResourceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Description : 自定义账号密码输入框</p>
 */

public class AccountEditText extends LinearLayout {

    private String placeholder;
    private EditText editText;
    private View view;
    private View layoutContainer;
    private ImageButton toggleButton;
    /**
     * Optional; called on every text change once set, including changes made by setText and by the
     * clear icon.
     */
    private EditTextChangedListener changeListener;
    private boolean enabled;
    private Context context;
    private int inputMode;

    //过滤不允许输入的字符
    private InputFilter charFilter = new InputFilter() {
        // Matches any character outside ASCII letters, digits, the listed symbols, underscore and
        // the CJK ideograph range U+4E00 to U+9FA5; a space, for example, matches.
        private Pattern pattern = Pattern.compile("[^a-zA-Z0-9~!@#$%^&*.\\u4E00-\\u9FA5_]");
        private AccountEditText owner;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {


            Matcher matcher = pattern.matcher(source);
            // The whole inserted text is checked: with no forbidden character it is kept (null),
            // otherwise all of it is dropped, so pasting "ab c" inserts nothing, not "abc".
            if (!matcher.find()) {
                return null;
            } else {
                return "";
            }
        }
    };
    /**
     * Read in init when the length filter is built; the int constructor sets it before calling
     * init so that it takes effect.
     */
    private int maxLength = 30;

    public AccountEditText(Context context) {
        super(context);
        init(context);
    }

    public AccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AccountEditText(Context context, final int maxLength) {
        super(context);
        this.maxLength = maxLength;
        init(context);
    }

    private void init(Context context) {

        this.context = context;

        view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutRes("dalvadex_view_et_account", context), null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The inflated layout fills this LinearLayout in both directions.
        addView(view, params);
        editText = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_edittext", this.context));
        // Plain text input, so masking comes only from the transformation method set by the
        // toggle.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        layoutContainer = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_edittext_layout", this.context));
        toggleButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_edittext_btn", this.context));
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button needs a tag before its first click. "close" switches to plain text
                // and sets the tag to "show"; any other tag masks the text and sets "close".
                if (toggleButton.getTag().toString().equals("close")) {
                    toggleButton.setTag("show");
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    toggleButton.setImageResource(ResourceHelper.getDrawableRes("dalvadex_pwd_close_bg", AccountEditText.this.context));
                } else {
                    toggleButton.setTag("close");
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    toggleButton.setImageResource(ResourceHelper.getDrawableRes("dalvadex_pwd_show_bg", AccountEditText.this.context));
                }
                // Keeps the cursor at the end of the text after the display changes.
                editText.setSelection(editText.getText().length());
            }
        });

        // The character filter runs first, then the length cap, which is 30 by default.
        editText.setFilters(new InputFilter[]{charFilter, new InputFilter.LengthFilter(maxLength)});

        final DrawableTouchHelper drawableUtil = new DrawableTouchHelper(editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (changeListener != null) {
                    changeListener.onEditTextChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text.
                drawableUtil.setRightDrawableVisible(s.length() > 0);
            }
        });

        // The field starts empty, so the icon starts hidden until the first change.
        drawableUtil.setRightDrawableVisible(false);

        drawableUtil.setOnDrawableClickListener(new DrawableTouchHelper.OnDrawableClickListener() {

            @Override
            public void onRight(View view, Drawable drawable) {
                // Clearing fires afterTextChanged with an empty text, which hides the icon again.
                editText.setText("");
                editText.setSelection(0);
            }

            @Override
            public void onLeft(View view, Drawable drawable) {
            }
        });

    }

    public void setHint(String hint) {
        if (editText != null)
            editText.setHint(hint);
    }

    /**
     * Leading and trailing whitespace is trimmed off; with no edit text it returns an empty
     * string.
     */
    public String getText() {
        if (editText != null)
            return editText.getText().toString().trim();
        return "";
    }

    public void setText(String text) {
        if (editText != null)
            editText.setText(text);
        else {
            Log.d("dalvadex_view_edittext is null");
        }
    }

    public void setEditTextChangedListener(EditTextChangedListener listener) {
        changeListener = listener;
    }

}
