/*
 * Wraps an inflated layout holding a phone-number EditText and a left-side code label, and
 * regroups typed digits as 3-4-4 with spaces. A TextWatcher on the input rebuilds the text, caps
 * it at 13 characters and tells the optional MessageListener whether exactly 11 digits are
 * present. A DrawableTouchHelper empties the field when its right drawable is tapped. Callers read
 * the number back either as shown or with spaces removed.
 */
package com.dalvadex.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.common.util.DrawableTouchHelper;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.common.listener.MessageListener;

public class PhoneEditText extends LinearLayout {
    private EditText phoneInput;
    private TextView leftCodeView;
    private Drawable clearIcon;
    private View view;
    private MessageListener messageListener;

    public PhoneEditText(Context context) {
        super(context);
        initView(context);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflated with a null parent, so the layout's own root params are dropped and MATCH_PARENT
     * ones are used instead; layout and view ids are looked up by name through ResourceHelper.
     */
    private void initView(Context context) {
        view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutRes("dalvadex_phone_et_view",context), null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
        phoneInput = view.findViewById(ResourceHelper.getIdRes("dalvadex_et_phone",context));
        leftCodeView = view.findViewById(ResourceHelper.getIdRes("dalvadex_et_phone_num",context));

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString().replaceAll(" ", "");
                StringBuffer stringBuffer = new StringBuffer();
                // Only a single character inserted after position 0 triggers reformatting; typing
                // at the start, pastes and deletions stay as typed. Spaces go after the digits at
                // indexes 2 and 6, so 13812345678 becomes 138 1234 5678.
                if (start != 0 && count == 1) {
                    for (int j = 0; j < str.length(); j++) {
                        if (j == 2 || j == 6) {
                            stringBuffer.append(str.charAt(j));
                            stringBuffer.append(" ");
                        } else {
                            stringBuffer.append(str.charAt(j));
                        }
                    }
                    // setText re-enters this method with start 0, which skips this branch, so the
                    // nesting stops after one level.
                    phoneInput.setText(stringBuffer);
                    int len = stringBuffer.length();
                    if (len <= 13) {
                        phoneInput.setSelection(len);
                    } else {
                        phoneInput.setSelection(13);//限制输入最大不能超过13个字符  （11个手机号数字+2个空格）
                    }
                }
                // The buffer is empty unless the branch above ran, so this cap only applies to
                // reformatted text; a twelfth digit gives 14 characters, which are trimmed back to
                // 13.
                if (stringBuffer.length() >= 13) {//限制输入最大不能超过13个字符  （11个手机号数字+2个空格）
                    phoneInput.setText(stringBuffer.subSequence(0, 13));
                    phoneInput.setSelection(13);
                }
                //输入手机号回调
                if (messageListener != null) {
                    // Runs on every change, including the nested ones from setText above, so one
                    // keystroke can produce several callbacks; the check counts the space-free
                    // digits.
                    if (getPhoneNum().length() == 11) {
                        messageListener.onSuccess(0, "手机号码输入完成");
                    } else {
                        messageListener.onFail("手机号码输入未完成");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // 点击右侧图标时清空输入
        DrawableTouchHelper helper = new DrawableTouchHelper();
        helper.attachTo(phoneInput, new DrawableTouchHelper.OnDrawableClickListener() {
            @Override
            public void onRight(View v, Drawable drawable) {
                // Setting empty text fires the watcher with start 0, so an attached listener
                // receives onFail.
                phoneInput.setText("");
                phoneInput.setSelection(0);
            }

            @Override
            public void onLeft(View v, Drawable drawable) {
            }
        });
    }

    private void refreshRightIcon(boolean visible) {
        phoneInput.setCompoundDrawables(phoneInput.getCompoundDrawables()[0], phoneInput.getCompoundDrawables()[1], null, phoneInput.getCompoundDrawables()[3]);
    }


    //设置手机号输入框提示
    public void setTextHint(CharSequence text) {
        phoneInput.setHint(text);
    }

    //隐藏手机号输入框左侧区号控件
    public void hideLeftCode() {
        leftCodeView.setVisibility(GONE);
    }

    //隐藏手机号输入框右侧删除按钮
    public void hideRightButton() {
        // Keeps the left, top and bottom drawables and drops only the right one.
        phoneInput.setCompoundDrawables(phoneInput.getCompoundDrawables()[0], phoneInput.getCompoundDrawables()[1], null, phoneInput.getCompoundDrawables()[3]);
    }

    /**
     * Returns the text as displayed, spaces included, such as 138 1234 5678.
     */
    public String getPhoneNumStr() {
        return phoneInput.getText().toString();
    }

    /**
     * Strips the spaces, so 138 1234 5678 gives the 11-digit 13812345678 that the watcher checks.
     */
    public String getPhoneNum() {
        return phoneInput.getText().toString().replaceAll(" ", "");
    }

    /**
     * May be left null; the watcher checks for null before each callback.
     */
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

}
