/*
 * Shows a notice from the dalvadex_dialog_health_game_tips layout with a close icon, a change
 * button and an optional bind button, and forwards each choice to its own nested MessageListener.
 * newInstance stores the text and the needBind flag in the arguments, and onCreate reads them
 * back. onCreateView styles the window, binds the views and records a page view with
 * AnalysisUtils. onClick records a button event for the change and bind buttons before calling the
 * listener, which must be set with setMessageListener to receive any call.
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

import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.common.util.ResourceHelper;

public class HealthGameTipsDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Read from the arguments. False, which is also the value when the key is missing, removes the
     * bind button from the layout.
     */
    private boolean needBindBtn;
    private Button bindButton;
    private MessageListener messageListener;
    private String content;
    private TextView contentView;

    public HealthGameTipsDialog() {

    }

    /**
     * When needBind is false, the bind button is removed from the layout.
     */
    public static HealthGameTipsDialog newInstance(String content, boolean needBind) {
        // The keys "needBindBtn" and "content" must match the ones read in onCreate.
        Bundle args = new Bundle();
        args.putBoolean("needBindBtn", needBind);
        args.putString("content", content);
        HealthGameTipsDialog fragment = new HealthGameTipsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            needBindBtn = args.getBoolean("needBindBtn");
            content = args.getString("content");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_dialog_health_game_tips", mActivity), container, false);
        Window window = getDialog().getWindow();
        if (window != null) { // 去边框
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(wl);
            window.setDimAmount(0.3f);
        }
        // Outside touches do not close it, and the window takes no key focus, so the back key
        // does not close it either.
        getDialog().setCanceledOnTouchOutside(false);
        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_change", mActivity)).setOnClickListener(this);
        view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_band", mActivity)).setOnClickListener(this);
        // This is the same view that was given the listener just above. It is kept in a field so
        // that its visibility can follow needBindBtn.
        bindButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_band", mActivity));
        contentView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_health_game_content", mActivity));
        bindButton.setVisibility(needBindBtn ? View.VISIBLE : View.GONE);
        // A null content gives empty text.
        contentView.setText(content);
        // The page event is sent every time the view is created, so a re-created fragment records
        // it again.
        AnalysisUtils.getInstance("pg_healthtips", "").trackPage(mActivity);
        return view;
    }

    /**
     * Repeats the view wiring of onCreateView on an already inflated view, without the window
     * setup or the page event.
     */
    private void initViews(View view) {
        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_change", mActivity)).setOnClickListener(this);
        view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_band", mActivity)).setOnClickListener(this);
        bindButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_band", mActivity));
        contentView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_health_game_content", mActivity));
        bindButton.setVisibility(needBindBtn ? View.VISIBLE : View.GONE);
        contentView.setText(content);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon notifies before dismissing. The change and bind buttons dismiss first,
        // log a click event under the same page name, and then notify. Any other id does nothing.
        if (id == ResourceHelper.getIdRes("dalvadex_iv_close", mActivity)) {
            if (messageListener != null) {
                messageListener.onCancel();
            }
            dismissDialog();
        } else if (id == ResourceHelper.getIdRes("dalvadex_dialog_btn_change", mActivity)) {
            dismissDialog();
            AnalysisUtils.getInstance("pg_healthtips", "btn_switch", "").trackButton(mActivity);
            if (messageListener != null) {
                messageListener.onChangeBtnClick();
            }
        } else if (id == ResourceHelper.getIdRes("dalvadex_dialog_btn_band", mActivity)) {
            dismissDialog();
            AnalysisUtils.getInstance("pg_healthtips", "btn_band", "").trackButton(mActivity);
            if (messageListener != null) {
                messageListener.onBindBtnClick();
            }
        }
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * This interface is separate from the login MessageListener type that AlertDialog uses. Each
     * method matches one control in onClick.
     */
    public interface MessageListener {
        void onCancel();

        void onChangeBtnClick();

        void onBindBtnClick();
    }
}
