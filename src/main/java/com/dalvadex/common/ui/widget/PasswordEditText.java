/*
 * Wraps a password field with a show/hide toggle button and a clear drawable on the right. The
 * toggle's tag string records the state; each click switches the transformation method and icon
 * and puts the cursor at the end. A text watcher notifies the listener on every change, cuts input
 * longer than maxLength, and shows the clear drawable only while there is text. Tapping that
 * drawable empties the field.
 */
package com.dalvadex.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalvadex.common.util.DrawableTouchHelper;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;

public class PasswordEditText extends LinearLayout {
    private Context context;
    private View view;
    EditText editText;
    ImageButton toggleButton;
    private View editLayout;
    /**
     * Number of characters kept; longer input is cut back to this length.
     */
    int maxLength = 20;
    private EditTextChangedListener textChangedListener;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PasswordEditText(Context context) {
        super(context);
        initView(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutRes("dalvadex_view_et_password", context), null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(view, layoutParams);
        editText = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_pwd_edittext", this.context));
        editLayout = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_edittext_layout", this.context));
        toggleButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_edittext_btn", this.context));
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag names the current state and must be non-null before the first click. A
                // tag of "close" means masked, so the click unmasks and stores "show"; any other
                // tag masks and stores "close".
                if (toggleButton.getTag().toString().equals("close")) {
                    toggleButton.setTag("show");
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    toggleButton.setImageResource(ResourceHelper.getDrawableRes("dalvadex_pwd_show_bg", context));
                } else {
                    toggleButton.setTag("close");
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    toggleButton.setImageResource(ResourceHelper.getDrawableRes("dalvadex_pwd_close_bg", context));
                }
                // Puts the cursor after the last character so that typing appends, whatever the
                // switch did to the selection.
                editText.setSelection(editText.getText().length());
            }
        });
        final DrawableTouchHelper drawableUtil = new DrawableTouchHelper(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                // Fires before the length check, and again for the change made by the setText
                // below, so one overlong paste notifies twice.
                if(textChangedListener!=null){
                    textChangedListener.onEditTextChanged();
                }
                // With maxLength 20, a paste that brings 19 characters to 25 keeps the first 20
                // with the cursor at 20; that setText re-enters this watcher, which now finds the
                // text within the limit.
                if (content.length() > maxLength) {
                    editText.setText(content.subSequence(0, maxLength));
                    editText.setSelection(maxLength);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the text is non-empty; the call after this
                // watcher hides it at start.
                drawableUtil.setRightDrawableVisible(s.length() > 0);
            }
        });

        drawableUtil.setRightDrawableVisible(false);
        drawableUtil.setOnDrawableClickListener(new DrawableTouchHelper.OnDrawableClickListener() {
            @Override
            public void onLeft(View view, Drawable drawable) {
            }

            @Override
            public void onRight(View view, Drawable drawable) {
                // Clearing runs the watcher, which hides the clear icon again.
                editText.setText("");
                editText.setSelection(0);
            }
        });
    }

    public void setHint(String hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    /**
     * Trims the result, so leading or trailing spaces typed into the password are dropped; returns
     * an empty string when editText is null.
     */
    public String getText() {
        if (editText != null) {
            return editText.getText().toString().trim();
        }
        return "";
    }

    public void setText(String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public void setEditTextChangedListener(EditTextChangedListener editTextChangedListener) {
        this.textChangedListener = editTextChangedListener;
    }
}
