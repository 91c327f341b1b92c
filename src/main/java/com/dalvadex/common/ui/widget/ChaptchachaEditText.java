/*
 * Shows a six-box code entry whose boxes mirror the characters of a single EditText. After each
 * edit the watcher stores the text, tells the listener whether it is complete at six or more
 * characters, and redraws each box either with its character and the checked background or blank
 * with the normal background. Construction focuses the field and toggles the soft keyboard. A
 * touch filter drops presses that come too close together.
 */
package com.dalvadex.common.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dh.logsdk.log.Log;
import com.dalvadex.common.util.ResourceHelper;

public class ChaptchachaEditText extends LinearLayout {
    
    private Context context;
    private View view;
    private TextView[] chaptchaViews;
    private EditText editText;
    private InputCompleteListener inputCompleteListener;
    private String content;
    private long lastTouchTime = 0L;
    /**
     * Only afterTextChanged does any work; onTextChanged just logs the change.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("CharSequence:" + s + "  start:" + start + "  before:" + before + "  count:" + count);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // content is refreshed after every change, so getEditContent returns null until the
            // first edit happens.
            content = editText.getText().toString();
            if (inputCompleteListener != null) {
                // Six or more characters count as complete; shorter text, including the empty text
                // after clearText, goes to invalidContent. For example, "1234" calls
                // invalidContent("1234").
                if (content.length() >= 6) {
                    inputCompleteListener.inputComplete(content);
                } else {
                    inputCompleteListener.invalidContent(content);
                }
            }
            // Only the first six characters get a box. For example, "12345" fills boxes 0 to 4
            // with the checked background and leaves box 5 blank with the normal one, while a
            // seventh character reaches inputComplete but is not shown.
            for (int i = 0; i < 6; i++) {
                if (i < content.length()) {
                    chaptchaViews[i].setText(String.valueOf(content.charAt(i)));
                    chaptchaViews[i].setBackgroundResource(ResourceHelper.
                            getDrawableRes("dalvadex_chaptcha_et_bg_checked",context));
                } else
                {
                    chaptchaViews[i].setText("");
                    chaptchaViews[i].setBackgroundResource(ResourceHelper.
                            getDrawableRes("dalvadex_chaptcha_et_bg_nor",context));
                }
            }
        }
    };
    
    public ChaptchachaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public ChaptchachaEditText(Context context) {
        super(context);
        initView(context);
    }
    
    public ChaptchachaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    
    private void initView(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutRes("dalvadex_view_et_chaptcha",context), null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(view, layoutParams);
        // The size six matches the loop bound in the watcher and the six ids below; changing one
        // means changing all of them.
        chaptchaViews = new TextView[6];
        chaptchaViews[0] = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_et_chaptcha_1",context));
        chaptchaViews[1] = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_et_chaptcha_2",context));
        chaptchaViews[2] = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_et_chaptcha_3",context));
        chaptchaViews[3] = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_et_chaptcha_4",context));
        chaptchaViews[4] = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_et_chaptcha_5",context));
        chaptchaViews[5] = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_et_chaptcha_6",context));
        editText = view.findViewById(ResourceHelper.getIdRes("dalvadex_view_et_chaptcha_input",context));
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open, using
        // HIDE_NOT_ALWAYS as the hide flag.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Added after setup, so the watcher reacts only to later edits, including clearText.
        editText.addTextChangedListener(textWatcher);
        editText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A press within 500 ms of the previous press is consumed, and
                // the time updates even on consumed presses. For example, with presses at 0, 300
                // and 900 ms the second is swallowed and the third passes, since 900 - 300 = 600.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTouchTime < 500L) {
                        lastTouchTime = currentTime;
                        return true;
                    }
                    lastTouchTime = currentTime;
                }
                // Returning false leaves the touch to the EditText's normal handling.
                return false;
            }
        });
        
    }
    
    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }
    
    /**
     * Emptying the field runs the watcher, which blanks every box and calls invalidContent with an
     * empty string.
     */
    public void clearText() {
        editText.setText("");
    }
    
    public String getEditContent() {
        return content;
    }
    
    /**
     * Called on every edit: inputComplete once the text has six or more characters, invalidContent
     * otherwise.
     */
    public interface InputCompleteListener {
        void inputComplete(String content);
        
        void invalidContent(String content);
        
    }
    
}
