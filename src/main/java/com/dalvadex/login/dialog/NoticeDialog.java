/*
 * Shows a centered two-button confirmation and reports the choice through a MessageListener. The
 * left button sends onSuccess(0, "ok") and the right button sends onFail("no"), both after the
 * dialog is dismissed. The message text comes from the fragment arguments and replaces the
 * layout's text only when it is non-empty.
 */
package com.dalvadex.login.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.common.listener.MessageListener;

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView messageView;
    private Button leftButton;
    private Button rightButton;
    private MessageListener listener;
    /**
     * Read from the arguments in onCreate, so it survives recreation. Null or empty keeps the
     * layout's own message.
     */
    private String content;

    public NoticeDialog() {
    }

    public static NoticeDialog newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        NoticeDialog instance = new NoticeDialog();
        instance.setArguments(bundle);
        return instance;
    }

    public void onStart() {
        super.onStart();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            content = bundle.getString("content");
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_dialog_notice", this.mActivity), container, false);
        Window window = this.getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams wlp = window.getAttributes();
            // FLAG_NOT_FOCUSABLE is added to the existing flags rather than replacing them, so the
            // window does not take input focus. That suits a dialog with only buttons.
            wlp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(wlp);
            window.setDimAmount(0.3F);
        }

        // An outside touch does not dismiss. The buttons are the intended exits.
        this.getDialog().setCanceledOnTouchOutside(false);
        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", this.mActivity)).setOnClickListener(this);
        // The close icon keeps this dialog as its click listener but is hidden. onClick has no
        // branch for its id in any case.
        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", this.mActivity)).setVisibility(View.GONE);
        this.leftButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_1", this.mActivity));
        this.rightButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_2", this.mActivity));
        this.leftButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_fail", this.mActivity));
        this.rightButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_nor", this.mActivity));
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        this.messageView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_health_game_content", this.mActivity));
        if (content != null && content.length() > 0) {
            this.messageView.setText(content);
        }
        return view;
    }

    /**
     * Wires the same close icon and two buttons as onCreateView, without touching the window or
     * the message text.
     */
    private void initViews(View view) {
        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", this.mActivity)).setOnClickListener(this);
        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", this.mActivity)).setVisibility(View.GONE);
        this.leftButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_1", this.mActivity));
        this.rightButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_2", this.mActivity));
        this.leftButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_fail", this.mActivity));
        this.rightButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_nor", this.mActivity));
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
    }

    /**
     * Compares the clicked id with the ids resolved by resource name at click time. Each branch
     * dismisses before calling back, so a listener that opens another dialog does so after this
     * one is closing.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getIdRes("dalvadex_dialog_btn_1", this.mActivity)) {
            this.dismissDialog();
            if (this.listener != null) {
                this.listener.onSuccess(0, "ok");
            }
        } else if (id == ResourceHelper.getIdRes("dalvadex_dialog_btn_2", this.mActivity)) {
            this.dismissDialog();
            if (this.listener != null) {
                this.listener.onFail("no");
            }
        }

    }

    /**
     * Optional. Without a listener both buttons just dismiss.
     */
    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }
}
